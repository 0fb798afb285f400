/*
 * Static helpers around a sync: network and Wi-Fi state checks, a prepare step that waits for
 * connectivity, and creation of a SyncManager whose messages are forwarded to an Rx subscriber.
 * prepareSync reports lack of connectivity through a callback rather than an exception.
 */
package net.daum.android.solmail.uiSync;

import android.content.Context;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Message;
import android.provider.Settings;

import javax.mail.MessagingException;

import net.daum.android.solmail.factory.SyncManagerFactory;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.service.MailConnectivityManager;
import net.daum.android.solmail.sync.AbstractSyncManager;
import net.daum.android.solmail.sync.imap.AppMessage;
import net.daum.android.solmail.sync.imap.SyncManager;
import net.daum.android.solmail.util.LogUtils;

import rx.Subscriber;

public class SyncUtils {

    /**
     * Called by prepareSync when no connection is available in time.
     */
    public interface ConnectionFailInterface {
        void onFail();
    }

    /**
     * Reads the "mobile_data" secure setting and treats it as on (1) when the setting is absent.
     */
    public static boolean isMobileDataAllowed(Context context) {
        return Settings.Secure.getInt(context.getContentResolver(), "mobile_data", 1) == 1;
    }

    public static boolean isWifiEnabled(Context context) {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        return wifi.isWifiEnabled();
    }

    /**
     * Takes a wake lock only when checkTransferNetwork is set, then waits up to 5000 ms for
     * connectivity. The callback runs when no network info comes back or it is neither connected
     * nor connecting; a null callback is skipped.
     */
    public static void prepareSync(MailConnectivityManager mailConnMger, Account account, boolean checkTransferNetwork, ConnectionFailInterface callback) {
        LogUtils.i("SyncObservable", "prepareSync");
        if (checkTransferNetwork) {
            LogUtils.d("SyncObservable", "acquireWakeLock");
            mailConnMger.acquireWakeLock();
        }
        NetworkInfo info = mailConnMger.waitForConnectivity(5000L, account);
        if (info == null || !info.isConnectedOrConnecting()) {
            if (callback != null) {
                callback.onFail();
            }
        }
    }

    /**
     * Creates a SyncManager through the factory and attaches a listener that forwards each message
     * to injectedSubscriber. Returns null when the factory does, and then no listener is attached.
     */
    public static SyncManager allocSyncManager(Context context, Account account, SyncHandlerParam syncParam, boolean checkTransferNetwork, final Subscriber injectedSubscriber) throws MessagingException {
        final SyncManager syncManager = SyncManagerFactory.create(context, account, syncParam, checkTransferNetwork);
        if (syncManager != null) {
            final SyncHandlerParam injectedSyncParam = syncParam;
            syncManager.addListener(msg -> {
                // Works on a copy so the manager's own message is left untouched; a copy with no
                // data bundle gets the request's param bundle.
                Message temp = Message.obtain(msg);
                if (temp.peekData() == null) {
                    temp.setData(injectedSyncParam.getParam());
                }
                // Messages arriving after cancel or unsubscribe are dropped and logged as errors
                // instead of being delivered.
                if (syncManager.isCanceled() || injectedSubscriber.isUnsubscribed()) {
                    LogUtils.e("SyncObservable", injectedSyncParam.getSyncType() + " fail to sendMessage from SyncManager to UI:" + AppMessage.getMessageKey(msg.what) + " data:" + msg.getData());
                } else {
                    try {
                        if (AbstractSyncManager.SYNC_DEBUG_LOG) {
                            LogUtils.v("SyncObservable", injectedSyncParam.getSyncType() + " success to sendMessage from SyncManager to UI:" + AppMessage.getMessageKey(msg.what) + " data:" + msg.getData());
                        }
                        // Exceptions thrown by onNext are logged and swallowed so they do not
                        // reach the sync manager.
                        injectedSubscriber.onNext(temp);
                    } catch (Exception e) {
                        LogUtils.exception("SyncObservable", injectedSyncParam.getSyncType() + " sendMessage from SyncManager to UI:" + AppMessage.getMessageKey(msg.what), e);
                    }
                }
            });
        }
        return syncManager;
    }
}
