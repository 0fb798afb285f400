/*
 * Watches for the device leaving Doze idle mode on Android M and later and then restarts IMAP push
 * for every account that had it. observe registers a broadcast receiver for idle-mode changes and
 * stop unregisters it, with a flag so repeated calls neither register twice nor unregister an
 * absent receiver. Context and service are held weakly so the observer does not keep them alive;
 * if one is gone, registration or the push restart is skipped.
 */
package net.daum.android.solmail.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.PowerManager;

import java.lang.ref.WeakReference;
import java.util.List;

import net.daum.android.solmail.account.AccountManager;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.service.alarm.AlarmHandler;
import net.daum.android.solmail.uiSync.MailSyncHandler;
import net.daum.android.solmail.util.LogUtils;

public class DeviceIdleObserver {
    WeakReference<Context> contextRef;
    WeakReference<IMailService> serviceRef;
    PowerManager powerManager;
    /**
     * True only between a successful observe and the next stop.
     */
    boolean registered = false;
    public DeviceIdleObserver(Context context, IMailService service) {
        contextRef = new WeakReference<>(context);
        serviceRef = new WeakReference<>(service);
        powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
    }


    public void observe() {
        // The idle-mode broadcast and isDeviceIdleMode exist only from Android M, so older
        // versions register nothing.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (contextRef.get() == null || registered) {
                return;
            }

            IntentFilter deviceIdleFilter = new IntentFilter();
            deviceIdleFilter.addAction(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED);
            contextRef.get().registerReceiver(receiver, deviceIdleFilter);
            registered = true;
        }
    }

    public void stop() {
        if (contextRef.get() == null || !registered) {
            return;
        }

        contextRef.get().unregisterReceiver(receiver);
        registered = false;
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {

                // Entering idle mode is only logged; all work happens on the way back to wake.
                if(powerManager.isDeviceIdleMode()) {
                    // device idle mode 가 진입된 경우.
                    LogUtils.i("IMAP_PUSH", "DOZE IDLE MODE");
                } else {
                    LogUtils.i("IMAP_PUSH", "FROM DOZE TO WAKE, cancel all imap push");
                    // The account IDs are captured before all pushes are cancelled so each can be
                    // rescheduled afterwards.
                    List<Long> imapAccounts = MailSyncHandler.getInstance().getAllIMAPPushAccounts();
                    MailSyncHandler.getInstance().cancelAllIMAPPush();
                    for (Long accountId : imapAccounts) {

                        // Each account gets a new alarm at its own push interval and a new push
                        // request, but only while the service is alive and the account still
                        // exists; otherwise its push stays cancelled.
                        if (serviceRef.get() != null) {
                            Account account = AccountManager.getInstance().getAccount(accountId);
                            if (account != null) {
                                AlarmHandler.getInstance().addInterval(accountId, "net.daum.android.mail.service.MAIL_IMAP_PUSH", AlarmHandler.getInstance().getIMAPPushInterval(account));
                                MailSyncHandler.getInstance().requestIMAPPush(accountId, serviceRef.get(), null);
                            }
                        }
                    }


                }
            }
        }
    };


}
