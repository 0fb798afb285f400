/*
 * Marks a batch of messages seen or unseen and keeps the folder's unread count in step. invoke
 * filters the batch and keeps only messages whose seen state actually differs. Inside one
 * transaction it updates those rows, adjusts the folder's unread_count and, for Cinnamon accounts,
 * the UNREAD special-folder totals in settings. After the commit it writes a history entry and
 * notifies folder status, but only when something changed; a failure to save history is reported
 * through the emitter instead of being thrown. The returned list holds just the changed messages.
 */
package app.command

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.util.Log
import app.dao.MailDao
import app.dao.MessageDao
import app.folder.RxHelper
import app.ui.Logger2
import app.ui.toIdArray
import app.util3.MailUtils
import app.view.animation.maskString
import net.daum.android.mail.MailApplication
import net.daum.android.mail.legacy.model.Account
import net.daum.android.mail.legacy.model.SHistory
import net.daum.android.mail.legacy.model.SMessage
import net.daum.android.mail.legacy.model.folder.base.SFolder
import io.reactivex.SingleEmitter

class MarkSeenFunction(
    private val context: Context,
    private val threadView: Boolean,
    private val seen: Boolean,
    private val emitter: SingleEmitter<*>,
) : Function4<Account, SFolder, SQLiteDatabase, List<SMessage>, List<SMessage?>> {
    override fun invoke(
        account: Account,
        folder: SFolder,
        database: SQLiteDatabase,
        dividedList: List<SMessage>
    ): List<SMessage?> {

        val targetList = MessageCommands.filterMovableMessages(
            context,
            dividedList,
            threadView,
            threadView,
            false
        ) ?: return emptyList()

        database.beginTransaction()
        val changedList = ArrayList<SMessage>()
        try {
            // Messages already in the requested state are dropped, so repeating the command
            // changes nothing and the counts are not adjusted twice.
            targetList.filterTo(changedList) { it.isSeen != seen }
            for (message in changedList) {
                message.updateSeen(seen)
                // A failing row update is logged and skipped. The message's in-memory flag stays
                // changed, and it still counts toward the unread adjustment below.
                try {
                    MessageDao.instance.updateMailStatus(database, message)
                } catch (e: Throwable) {
                    Logger2.error("extension", "tryIgnore", e)
                }
            }

            if (changedList.isNotEmpty()) {
                // Example: marking 3 unread messages seen gives counts = -3, so an unreadCount of
                // 10 becomes 7; marking them unseen gives +3.
                val counts = (if (seen) -1 else 1) * changedList.size
                folder.unreadCount = folder.unreadCount + counts

                try {
                    MailDao.forth.update(database, "FOLDER", ContentValues().apply {
                        put("unread_count", folder.unreadCount)
                    }, "_id=?", arrayOf(folder.id.toString()))
                } catch (e: Throwable) {
                    Logger2.error("extension", "tryIgnore", e)
                }

                if (account.isIncomingCinnamon) {
                    // The special-folder total is clamped at 0 and written as both the total and
                    // the unread count; a stored total of 2 with counts of -3 becomes 0. The
                    // folder's own unreadCount above is not clamped.
                    val unreadTotal = maxOf(0, account.settings.getSpecialFolderTotalCount("UNREAD") + counts)
                    account.settings.setSpecialFolderTotalCount(
                        "UNREAD",
                        unreadTotal
                    )
                    account.settings.setSpecialFolderUnreadCount(
                        "UNREAD",
                        unreadTotal
                    )
                }
            }

            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }

        if (MailApplication.debugForceLog) {
            val action = if (seen) "seen" else "unseen"
            Logger2.printLog(
                Log.INFO,
                "MessageCommand",
                "[history] $action support threadview $threadView targetList ${changedList.map { "[" + Logger2.maskString(it.getDisplaySubject()) + "]" }}"
            )
        }

        if (changedList.isNotEmpty()) {
            val mailids = MessageCommands.getMailIds(changedList, account)
            // history action type: seen or unseen
            val history = SHistory(
                folder,
                changedList.toIdArray(),
                mailids,
                if (seen) 3 else 4
            )
            try {
                MailUtils.saveHistory(history, account)
            } catch (e: Exception) {
                RxHelper.errorSingleIfActive(emitter, e)
            }
            MessageCommands.notifyFolderStatus(account.id, folder)
        }
        return changedList
    }
}
