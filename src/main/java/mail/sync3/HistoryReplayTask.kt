package mail.sync3

import android.util.Log
import android.content.ContentValues
import app.dao.MailDao
import app.mail.sync5.MailSyncHelper
import app.ui.Logger2
import app.ui.Provider
import connection.PooledConnection
import javax.mail.AuthenticationFailedException
import javax.mail.MessageRemovedException
import mail.util.MailUtils

/**
 * Replays the account's stored histories (local actions not yet applied on the server) oldest
 * first through handler, each deleted once done; runs as the manager's write-locked work
 * (setListener). A failure retries the same history once at once; a second one raises its retry
 * count and ends the run (the history stays for the next sync); at 3 retries, or when the message
 * is gone, it is dropped. An authentication failure ends the run and is thrown. Stops on cancel or
 * without network.
 */
class HistoryReplayTask(
    private val manager: AbstractSyncManager,
    private val handler: MailSyncHelper,
    private val connection: PooledConnection,
    private val callback: ImapSyncCallback
) : Provider {

    override fun get(): Any? {
        val context = manager.context
        val historyDao = MailDao.instance
        val db = historyDao.getWritableDatabase(context)
        var silentRetry = false
        while (!manager.isCanceled() && MailUtils.isNetworkAvailable(context)) {
            val history = historyDao.getHistories(db, manager.account.id, 1).firstOrNull() ?: break
            try {
                Logger2.printLog(Log.INFO, "HISTORY_SYNC", "Sync history start. history: $history")
                handler.handle(connection, context, history, callback)
                silentRetry = false
            } catch (e: Exception) {
                val cause = e.cause
                if (cause is AuthenticationFailedException) {
                    throw cause
                }
                if (cause !is MessageRemovedException && history.retryCount < 3) {
                    if (!silentRetry) {
                        Logger2.printLog(Log.WARN, "HISTORY_SYNC", "silentRetry $history")
                        silentRetry = true
                        continue
                    }
                    Logger2.error("HISTORY_SYNC", "Sync history failed. retry history: $history", e)
                    val values = ContentValues()
                    values.put("retry_count", history.retryCount + 1)
                    historyDao.update(db, "HISTORY", values, "_id=?", arrayOf(history.id.toString()))
                    break
                }
                Logger2.error("HISTORY_SYNC", "Sync history dropped. history: $history", e)
            }
            Logger2.printLog(Log.INFO, "HISTORY_SYNC", "remove history")
            historyDao.deleteHistory(history.id, db)
        }
        return null
    }
}
