/*
 * Turns sync requests into messages for a SyncHandler. Each method builds a Bundle holding
 * accountId and the sync parameters, wraps it in a SyncHandlerParam with a callback, and sends it
 * with what 1, 2 or 3; these match the folder-list, folder and history branches of
 * SyncHandler.handleMessage. handler must be assigned before any request is made. An accountId of
 * -1 fans a folder-list or history request out to every account. History requests are gated by the
 * shared historySyncPending flag, and an all-account history batch is joined by historyCounter.
 */
package mail.sync

import android.util.Log
import android.os.Bundle
import app.cinnamon.inline.SyncHandlerParam
import app.mail.util.MailUtils
import app.folder2.SFolderFactory
import app.sync2.TaskBarrier
import app.ui.Logger2
import java.util.concurrent.atomic.AtomicBoolean
import app.sync.MessageCallback
import mail.sync2.SyncResultCallback
import mail.sync2.UISyncManager
import mail.sync4.MailHelper
import net.daum.android.mail.legacy.model.folder.base.SFolder

class SyncRequester {
    lateinit var handler: SyncHandler
    @JvmField
    var accountCount = 0
    /**
     * Assigned only on the all-account history path, with one count per account and a
     * HistoryFinishTask that holds the SyncCompletionCallback.
     */
    lateinit var historyCounter: TaskBarrier
    fun requestFolderListSync(accountId: Long, listener: MessageCallback) {
        Logger2.printLog(
            Log.VERBOSE,
            SyncHandler.Companion.TAG,
            "requestFolderListSync accountId:$accountId"
        )
        if (accountId == -1L) {
            accountCount = MailUtils.getAccountManager().accounts.size
            for (account in MailUtils.getAccountManager().accounts) {
                val param = Bundle()
                val itemId = account.id
                param.putLong("accountId", itemId)
                param.putInt("syncType", 1)
                val settings = SyncHandlerParam(
                    param,
                    FolderListSyncCallback(this, listener, account)
                )
                val msg = handler.obtainMessage(1, settings)
                msg.sendToTarget()
            }
        } else {
            val param = Bundle()
            param.putLong("accountId", accountId)
            param.putInt("syncType", 1)
            val settings = SyncHandlerParam(
                param,
                HistoryCallback(accountId, listener)
            )
            val msg = handler.obtainMessage(1, settings)
            msg.sendToTarget()
        }
    }

    fun requestFolderSync(
        accountId: Long,
        folder: SFolder,
        startIndex: Int,
        requestMessageCount: Int,
        callback: UISyncManager
    ) {
        Logger2.printLog(
            Log.DEBUG, SyncHandler.Companion.TAG, "requestFolderSync accountId:" + accountId +
                    " folder:" + folder.displayName +
                    " start:" + startIndex +
                    " count:" + requestMessageCount
        )
        val folderId = folder.id
        val typeName = SFolderFactory.idOf(folder.javaClass)
        val param = MailHelper.folderSyncBundle(typeName, accountId, folderId)
        // The bundle's syncType is 3 while the message what is 2; SyncHandler dispatches on what.
        param.putInt("syncType", 3)
        param.putInt("startIndex", startIndex)
        param.putInt("requestMessageCount", requestMessageCount)
        val handlerParam = SyncHandlerParam(param, callback)
        val msg = handler.obtainMessage(2, handlerParam)
        msg.sendToTarget()
    }

    fun requestHistorySync(accountId: Long, listener: SyncResultCallback?) {
        // getAndSet checks and sets in one atomic step, so among concurrent callers only the one
        // that finds the flag false starts a sync. Nothing in this method resets the flag.
        val value = historySyncPending.getAndSet(true)
        if (!value) {
            val requestFull = SyncCompletionCallback(this, listener, accountId)
            Logger2.printLog(
                Log.DEBUG,
                SyncHandler.Companion.TAG,
                "requestHistorySync accountId:$accountId"
            )
            if (accountId == -1L) {
                val accounts =
                    MailUtils.getAccountManager().accounts
                val count = accounts.size
                // The barrier counts one slot per account, so its finish task needs every
                // account's sync to report. With zero accounts the count is zero and no message is
                // sent.
                historyCounter = TaskBarrier(HistoryFinishTask(this, requestFull, accountId), count)
                for (account in accounts) {
                    val param = MailHelper.accountSyncBundle(account.id)
                    val request =
                        SyncHandlerParam(param, mail.sync.SyncResultCallback(0, this, account))
                    val msg = handler.obtainMessage(3, request)
                    msg.sendToTarget()
                }
            } else {
                val param = MailHelper.accountSyncBundle(accountId)
                val request =
                    SyncHandlerParam(param, HistoryCallback(accountId, requestFull))
                val msg = handler.obtainMessage(3, request)
                msg.sendToTarget()
            }
        } else {
            Logger2.printLog(
                Log.WARN,
                SyncHandler.Companion.TAG,
                "requestHistorySync accountId:$accountId was pending"
            )
            // A request that arrives while a sync is pending is not queued; it only raises this
            // flag.
            historySyncRequested.set(true)
        }
    }

    companion object {
        /**
         * These flags live in the companion, so every SyncRequester instance shares the same gate.
         */
        @JvmField
        val historySyncPending = AtomicBoolean(false)
        @JvmField
        val historySyncRequested = AtomicBoolean(false)
    }
}
