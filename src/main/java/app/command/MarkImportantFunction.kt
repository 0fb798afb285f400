/*
 * Sets or clears the important flag on a batch of messages for one account and folder, then
 * records the change as a history entry. invoke first narrows the batch with
 * MessageCommands.filterMovableMessages and writes each message's status inside one database
 * transaction. Only after the commit does it log and save history. It returns the filtered list,
 * or an empty list when filtering yields null.
 */
package app.command

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.util.Log
import app.dao.MessageDao
import app.ui.Logger2
import app.ui.toIdArray
import app.util3.MailUtils
import app.view.animation.maskString
import mail.widget.SwitchState
import net.daum.android.mail.MailApplication
import net.daum.android.mail.legacy.model.Account
import net.daum.android.mail.legacy.model.SHistory
import net.daum.android.mail.legacy.model.SMessage
import net.daum.android.mail.legacy.model.folder.base.SFolder

/**
 * updateImportant receives true only for SwitchState.ON, while the history code is 6 only for
 * SwitchState.OFF and 5 for every other state.
 */
class MarkImportantFunction(
    private val context: Context,
    private val threadView: Boolean,
    private val star: SwitchState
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
            false,
            true
        ) ?: return emptyList()

        // If updateMailStatus throws, setTransactionSuccessful is skipped and endTransaction in
        // the finally block rolls back every row written so far. The exception then leaves invoke
        // before any history is saved.
        database.beginTransaction()
        try {
            for (message in targetList) {
                message.updateImportant(star == SwitchState.ON)
                MessageDao.instance.updateMailStatus(database, message)
            }
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }

        if (targetList.isNotEmpty()) {
            if (MailApplication.debugForceLog) {
                val history = SHistory.getHistoryKey( if (SwitchState.OFF == star) 6 else 5)
                Logger2.printLog(
                    Log.INFO,
                    "MessageCommand",
                    "[history] $history support threadview $threadView targetList ${targetList.map { "[" + Logger2.maskString(it.getDisplaySubject()) + "]" }}"
                )
            }
            val mailids = MessageCommands.getMailIds(targetList, account)
            // history action type: unfavorite or favorite
            val history = SHistory(
                folder,
                targetList.toIdArray(),
                mailids,
                if (SwitchState.OFF == star) 6 else 5
            )
            MailUtils.saveHistory(history, account)
        }
        return targetList
    }
}
