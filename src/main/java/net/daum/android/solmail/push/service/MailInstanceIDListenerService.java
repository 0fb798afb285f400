/*
 * Registers the push token again whenever the instance ID is refreshed.
 */
package net.daum.android.solmail.push.service;

import android.text.TextUtils;

import com.google.firebase.iid.FirebaseInstanceIdService;

import net.daum.android.solmail.push.PushManager;
import net.daum.android.solmail.util.LogUtils;

/**
 * Used to handle changes to the app's instance ID.
 *
 */
public class MailInstanceIDListenerService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        String token = PushManager.getPushToken();
        // A null or empty token skips both steps. Otherwise the stored token is reset before the
        // current one is registered again, with null as the second argument.
        if (!TextUtils.isEmpty(token)) {
            LogUtils.i("PushManager", "[PushRegi] onTokenRefresh token: " + LogUtils.getTokenLog(token));
            PushManager.getInstance().resetToken();
            PushManager.getInstance().processRegistgerToken(token, null);
        }
    }
}
