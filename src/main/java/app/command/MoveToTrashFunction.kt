/*
 * Moves messages to the account's trash folder. A null account yields null; otherwise the trash
 * folder is fetched or created and the batch is handed to MessageCommands.moveMessagesInternal.
 */
package app.command

import android.content.Context
import android.util.Log
import app.move.ActionKind
import app.move.MoveOption
import app.move.MoveResult
import app.ui.Logger2
import net.daum.android.mail.legacy.model.Account
import net.daum.android.mail.legacy.model.SMessage
import net.daum.android.mail.legacy.model.folder.TrashFolder

class MoveToTrashFunction(
    val context: Context,
    private val threadView: Boolean,
    private val seen: Boolean

) : Function2<Account?, List<SMessage>, MoveResult?> {
    override operator fun invoke(account: Account?, messageList: List<SMessage>): MoveResult? {
        return if (account == null) null
        else {
            val targetFolder = MessageCommands.getOrCreateFolder(
                context,
                account,
                TrashFolder::class.java,
                null
            )
            Logger2.printLog(
                Log.VERBOSE,
                "MessageCommand",
                "[history] trash destfolder account=" + account.email + " folder:" + targetFolder
            )
            // The move runs with ActionKind.MOVE and false as the third option. threadView and
            // seen are passed through unchanged as the first two MoveOption arguments.
            MessageCommands.moveMessagesInternal(
                context, targetFolder, messageList,
                MoveOption(
                    threadView,
                    seen,
                    false,
                    ActionKind.MOVE
                )
            )
        }
    }

}
