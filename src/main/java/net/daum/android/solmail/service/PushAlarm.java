/*
 * Handles three broadcasts. A MAIL_PUSH alarm cancels its own alarm, and a notification-delete
 * intent removes stored push messages by type and max id. Removal or data clearing of this same
 * package unregisters the push token and ignores any failure. unset rebuilds the PendingIntent an
 * alarm was set with, so that AlarmManager can cancel it.
 */
package net.daum.android.solmail.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import net.daum.android.solmail.db.PushMessageDAO;
import net.daum.android.solmail.push.PushManager;
import net.daum.android.solmail.util.LogUtils;

public class PushAlarm extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        LogUtils.i(PushAlarm.class.getSimpleName(), "[PUSH] PushAlarm onReceive action: " + action);

        if (TextUtils.equals(action, "net.daum.android.mail.service.MAIL_PUSH")) {
            PushAlarm.unset(context, intent.getLongExtra("accountId", 0));

        } else if (TextUtils.equals(action, "net.daum.android.mail.notification.MAIL_NOTIFICATION_DELETE")) {
            long id = intent.getLongExtra("maxId", 0);
            String uid = intent.getStringExtra("type");

            PushMessageDAO.getInstance().deleteAll(context, uid, id);

        } else if (TextUtils.equals(action, Intent.ACTION_PACKAGE_FULLY_REMOVED) ||
                TextUtils.equals(action, Intent.ACTION_PACKAGE_DATA_CLEARED)
        ) {
            String pkg = intent.getData().getSchemeSpecificPart();
            // These package broadcasts arrive for any package, so only this app's own package name
            // continues.
            if (TextUtils.equals(context.getPackageName(), pkg)) {
                try {
                    PushManager.getInstance().processUnRegistgerToken();
                } catch (Exception e) {
                    // ignore exception
                }
            }
        }
    }

    public static void unset(Context context, long accountId) {
        LogUtils.d("PushAlarm", "[PUSH] PushAlarm.unset : " + accountId);
        Intent i = new Intent(context, PushAlarm.class);
        i.setAction("net.daum.android.mail.service.MAIL_PUSH");
        // cancel matches on component, action and request code, not on extras, so 22681004 +
        // accountId must equal the request code used when the alarm was set; for account 5 it is
        // 22681009.
        PendingIntent pi = PendingIntent.getBroadcast(context, (int) (22681004 + accountId), i, 0);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(pi);
    }
}
