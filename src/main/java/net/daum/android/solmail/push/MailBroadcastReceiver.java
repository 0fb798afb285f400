/*
 * Receives system and app broadcasts and turns each recognised action into background work. Boot
 * and Wi-Fi changes start push registration or init jobs. App-defined actions enqueue auto-login,
 * alarm ticks and reminders. Clearing this app's data unregisters push tokens. An action in the
 * unsupported list is rejected with an exception before any dispatch, and an action that matches
 * no branch is ignored.
 */
package net.daum.android.solmail.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import net.daum.android.solmail.service.MailJobWrapper;
import net.daum.android.solmail.util.ActivityUtils;
import net.daum.android.solmail.util.LogUtils;

public class MailBroadcastReceiver extends BroadcastReceiver {

    /**
     * Any intent whose action equals one of these makes onReceive throw IllegalArgumentException
     * before the dispatch chain below runs.
     */
    static final String [] unsupportedActions = new String[]{
            "net.daum.android.mail.service.MAIL_IMAP_PUSH",
            "net.daum.android.mail.service.MAIL_IMAP_PUSH_STOP",
            "net.daum.android.mail.service.MAIL_SERVICE",
            "net.daum.android.mail.service.MAIL_SYNC"
        };

    public static final int AUTOLOGIN_CODE = 487;
    public static final int CROUTE_CODE = 486;
    public static final int REMINDER_CODE = 20000;
    public static final int WIDGET_SYNC_CODE = 30000;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Null intents are ignored. Each later check calls equals on a constant, so a null action
        // simply matches nothing.
        if (intent == null) {
            return;
        }

        // The exception propagates out of onReceive, so these actions never reach the branches
        // below.
        for (String action : unsupportedActions)
            if (action.equals(intent.getAction()))
                throw new IllegalArgumentException("not support action : " + action);

        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            LogUtils.w("CommonBroadcastReceiver", "[push regi] ACTION_BOOT_COMPLETED");
            // Boot starts push token registration on a pool thread, recreates reminders and
            // enqueues the init service with argument 0.
            PushManager.getInstance().initialize();
            MailJobWrapper.enqueueReminderInit(context);
            MailJobWrapper.enqueueInitService(context, 0);
            return;
        } else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            LogUtils.w("CommonBroadcastReceiver", "Service Init");
            // Enqueues the same init job as at boot, but with argument 1 and without push or
            // reminder setup.
            MailJobWrapper.enqueueInitService(context, 1);
        }else if("net.daum.android.mail.service.MAIL_AUTOLOGIN".equals(intent.getAction())) {
            LogUtils.i("CommonBroadcastReceiver", "SERVICE_AUTOLOGIN");
            // A missing accountId extra arrives as -2, unlike the -1 default in the reminder
            // branch; the value is passed on unchecked.
            long accontId = intent.getLongExtra("accountId", -2);
            MailJobWrapper.enqueueAutoLogin(context, accontId);
        } else if (Intent.ACTION_DEVICE_STORAGE_LOW.equals(intent.getAction())) {
            LogUtils.i("CommonBroadcastReceiver", "ACTION_DEVICE_STORAGE_LOW");
            // The storage-low service is started only below Android O; on O and later this
            // broadcast is only logged.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
                ActivityUtils.startService(context, "net.daum.android.mail.service.DEVICE_STORAGE_LOW");
        } else if ("net.daum.android.mail.service.INTERVAL".equals(intent.getAction())) {
            LogUtils.i("CommonBroadcastReceiver", "SERVICE_INTENT");
            MailJobWrapper.enqueueAlarmHandlerTick(context);
        } else if ("net.daum.android.mail.service.REMINDER".equals(intent.getAction())) {
            LogUtils.i("CommonBroadcastReceiver", "SERVICE_REMINDER");
            // Missing extras default to -1 and are forwarded as they are to the reminder job.
            final long accountId = intent.getLongExtra("accountId", -1);
            final long folderId = intent.getLongExtra("folderId", -1);
            final long messageId = intent.getLongExtra("messageId", -1);
            MailJobWrapper.enqueueShowReminder(context, accountId, folderId, messageId);
        } else if (Intent.ACTION_PACKAGE_DATA_CLEARED.equals(intent.getAction())) {
            LogUtils.w("CommonBroadcastReceiver", "ACTION_PACKAGE_DATA_CLEARED");
            Uri data = intent.getData();
            if (data != null) {
                // For a package: URI the scheme-specific part is the package name, so only
                // clearing this app's own data triggers unregistration. A failure is logged rather
                // than thrown from the receiver.
                String packageName = data.getSchemeSpecificPart();
                if (TextUtils.equals(context.getPackageName(), packageName)) {
                    try {
                        PushManager.getInstance().processUnRegistgerToken();
                    } catch (Exception e) {
                        LogUtils.exception("receive ACTION_PACKAGE_DATA_CLEARED", e);
                    }
                }
            }
        }
    }
}
