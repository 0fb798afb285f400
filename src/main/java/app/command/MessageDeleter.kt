/*
 * Deletes a filtered batch of messages from the local database in one transaction and lowers the
 * folder's unread and total counts by what was removed. It then records the deletion with
 * MailUtils.saveHistory. A delete failure propagates out of invoke after the rollback, so history
 * is written only once every row was removed and the transaction committed.
 */
package app.command

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.util.Log
import app.dao.MailDao
import app.dao.MessageDao
import app.ui.Logger2
import app.ui.MessageUtils
import app.view.animation.maskString
import app.util3.MailUtils
import net.daum.android.mail.MailApplication
import net.daum.android.mail.legacy.model.Account
import net.daum.android.mail.legacy.model.SHistory
import net.daum.android.mail.legacy.model.SMessage
import net.daum.android.mail.legacy.model.folder.base.SFolder

class MessageDeleter(val context: Context, val threadView: Boolean) : (Account, SFolder, SQLiteDatabase, List<SMessage>) -> List<SMessage> {
    override fun invoke(account: Account, folder: SFolder, database: SQLiteDatabase, dividedList: List<SMessage>): List<SMessage> {
        // When the filter returns null, nothing is touched and an empty list is returned.
        val delMessages = MessageCommands.filterMovableMessages(context, dividedList, threadView, false, false)

        if (delMessages != null) {
            database.beginTransaction() // db transaction
            try {
                delMessages.forEach {
                    // A failed delete is logged and rethrown, so the transaction rolls back and
                    // no counts change.
                    try {
                        MessageDao.INSTANCE.deleteMessage(context, database, it)
                    } catch (e: Throwable) {
                        Logger2.error("extension", "tryIgnore", e)
                        throw e
                    }
                }

                val unreadCount = folder.getUnreadCount()
                val unreadDelta = delMessages.count { !it.isSeen }
                // The unread delta counts only unseen messages: deleting 4 messages of which 1 is
                // unseen turns unread 6 into 5 and total 20 into 16.
                folder.setUnreadCount(unreadCount - unreadDelta)
                folder.setTotalCount(folder.getTotalCount() - delMessages.size)
                MailDao.FOURTH_INSTANCE.updateFolderInDb(database, folder)
                database.setTransactionSuccessful()
            } finally {
                database.endTransaction()
            }

            // An empty batch still commits the unchanged folder but writes no history.
            if (delMessages.isNotEmpty()) {
                if (MailApplication.debugForceLog) {
                    val uids = ArrayList<String>(delMessages.size)
                    // Under forced debug logging, subjects are masked before they are written to
                    // the log.
                    delMessages.forEach { message ->
                        uids.add("[" + Logger2.maskString(message.getDisplaySubject()) + "]")
                    }
                    Logger2.printLog(
                        Log.INFO, "MessageCommand",
                        "[history] delete support threadview $threadView targetList $uids"
                    )
                }

                // The history entry carries the folder, the batch's local ids and its mail ids for
                // this account.
                MailUtils.saveHistory(
                    SHistory(
                        folder, MessageUtils.toIdArray(delMessages),
                        MessageCommands.getMailIds(delMessages, account), 2
                    ), account
                )
            }
            return delMessages
        } else {
            return listOf<SMessage>()
        }
    }
}
