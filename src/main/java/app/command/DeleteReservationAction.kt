/*
 * Deletes a filtered batch of messages from the local database in one transaction and lowers the
 * folder's unread and total counts to match. It then sends the batch's mail ids to
 * CinnamonMailApi.deleteReservation. The API result comes back through resultRef rather than the
 * return value. The return value is the list that was processed, and the caller reads resultRef
 * after invoke returns.
 */
package app.command

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.util.Log
import app.dao.MailDao
import app.dao.MessageDao
import app.ui.ExtensionLogger
import app.ui.Logger2
import app.ui.model.NotModifiedException
import app.view.animation.maskString
import cinnamon.api.CinnamonMailApi
import kotlin.jvm.internal.Ref
import net.daum.android.mail.MailApplication
import net.daum.android.mail.command.cinnamon.model.send.CinnamonDeleteReservationResult
import net.daum.android.mail.legacy.model.Account
import net.daum.android.mail.legacy.model.SMessage
import net.daum.android.mail.legacy.model.folder.base.SFolder

// cinnamon delete reserve
class DeleteReservationAction(val context: Context, val threadView: Boolean,
                              val resultRef: Ref.ObjectRef<CinnamonDeleteReservationResult?>) : (Account, SFolder, SQLiteDatabase, List<SMessage>) -> List<SMessage> {

    override fun invoke(account: Account, folder: SFolder, database: SQLiteDatabase, dividedList: List<SMessage>): List<SMessage> {
        // A null result from the filter skips all database and API work and returns an empty list.
        val delMessages = MessageCommands.filterMovableMessages(context, dividedList, threadView, false, false)

        if (delMessages != null) {
            database.beginTransaction() // db transaction
            try {
                delMessages.forEach {
                    try {
                        // A failing delete is only logged, so the loop goes on and the counts
                        // below are still reduced by the full list size.
                        MessageDao.INSTANCE.deleteMessage(context, database, it)
                    } catch (e: Throwable) {
                        Logger2.error("extension", "tryIgnore", e)
                    }
                }

                val unreadCount = folder.getUnreadCount()
                val unreadDelta = delMessages.count { !it.isSeen }
                // For example, unread 10 with 3 unseen among 5 deleted messages becomes 7, and
                // total 50 becomes 45.
                folder.setUnreadCount(unreadCount - unreadDelta)
                folder.setTotalCount(folder.getTotalCount() - delMessages.size)
                MailDao.FOURTH_INSTANCE.updateFolderInDb(database, folder)
                database.setTransactionSuccessful()
            } finally {
                database.endTransaction()
            }

            // An empty filtered list still commits the unchanged folder, but it makes no API call
            // and leaves resultRef untouched.
            if (delMessages.isNotEmpty()) {
                if (MailApplication.debugForceLog) {
                    val history = delMessages.map {"[${Logger2.maskString(it.getDisplaySubject())}]"}
                    Logger2.printLog(Log.INFO, "MessageCommand", "[history] deleteReservation support threadview $threadView targetList $history")
                }

                // excute
                val mailIds = MessageCommands.getMailIds(delMessages, account)
                // Any failure of the call, including NotModifiedException, is logged and leaves
                // null in resultRef.
                resultRef.element = try {
                    CinnamonMailApi.deleteReservation(account, mailIds)
                } catch (e: Throwable) {
                    if (e is NotModifiedException) {
                        ExtensionLogger.logPrefixed("tryOrNull ", e.localizedMessage, "extension")
                    } else {
                        Logger2.error("extension", "tryOrNull", e)
                    }
                    null
                }
            }
            return delMessages
        } else {
            return listOf()
        }
    }
}
