/*
 * Broadcast receiver that treats any delivery as an error: debug builds throw with the action
 * name, and release builds file a crash report with the same message instead.
 */
package net.daum.android.solmail.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.daum.android.solmail.util.LogUtils;
import net.daum.mf.common.BuildSettings;

public class MailServiceManager extends BroadcastReceiver {

    public static final int CROUTE_CODE = 0x1e6;

    private static String logTag = MailServiceManager.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtils.d(logTag, "MailServiceManager onReceive :"+intent.toString());

        // A null action is printed as error:null by string concatenation.
        if (BuildSettings.getInstance().isDebug()) {
            throw new IllegalArgumentException("error:" + intent.getAction());
        }
        else {
            LogUtils.makeCrashReport("error:"+intent.getAction(), new IllegalArgumentException("error:" + intent.getAction()) );
        }
	}
}
