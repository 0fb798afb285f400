/*
 * Runs after a network change and enqueues a full background sync for each account that is due.
 * Due-ness compares the account's last sync time with a throttle interval. On non-cellular
 * networks with the app in the foreground, the throttle shortens to three minutes. Accounts with
 * interval type 0 are skipped entirely.
 */
package mail.network

import android.util.Log
import app.folder.AppUtils
import app.media.MailBackgroundWork
import app.mail.util.MailUtils
import app.mail.util.MailUtils.getApplicationInstance
import app.ui.Logger2
import app.view.animation.maskString

class NetworkChangeSyncTask(private val isCellular: Boolean) : Runnable {
    override fun run() {

        val accountManager = MailUtils.getAccountManager()
        for (account in accountManager.accounts) {
            val settings = account.settings
            val last = settings.lastSyncTime
            // syncInterval is read as seconds and converted to milliseconds here.
            val interval: Long = settings.syncInterval * 1000L
            val now = System.currentTimeMillis()

            var syncInterval = interval

            // Cellular always uses the account interval. Otherwise a foreground app uses 180,000
            // ms, and a background app uses the account interval.
            if (!isCellular) {
                val isForeground = AppUtils.isAppInForeground(getApplicationInstance().applicationContext)
                syncInterval = if (isForeground) {
                    (3 * 60 * 1000).toLong()
                } else {
                    interval
                }
            }

            val connectType = if (isCellular) "Cellular Sync" else "WIFI Sync"

            // 0 is TYPE_INTERVAL_NONE
            if (settings.syncIntervalType == 0) {
                Logger2.printLog(Log.DEBUG, "NetworkChangeSyncManager", "$connectType ${account.displayName.maskString()} skipped by TYPE_INTERVAL_NONE")
                continue
            }

            // A lastSyncTime of 0 always syncs. For example, with last=1,000,000, interval=180,000
            // and now=1,100,000, the sum 1,180,000 >= now, so the account is skipped. At
            // now=1,200,000 it is enqueued.
            if (last != 0L && last + syncInterval >= now) {
                Logger2.printLog(Log.DEBUG, "NetworkChangeSyncManager", "$connectType ${account.displayName.maskString()} skipped")
                continue
            }

            Logger2.printLog(Log.DEBUG, "NetworkChangeSyncManager", connectType + " " + account.displayName.maskString() + " request lastSyncTime:" + last + " ")

            MailBackgroundWork.enqueueAllSync(account, false)
        }
    }
}
