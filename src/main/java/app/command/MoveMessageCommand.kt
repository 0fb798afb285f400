package app.command

import android.content.Context
import common.tryOrNull
import app.ui.Logger2
import app.move.ActionKind
import app.move.MoveOption
import net.daum.android.mail.legacy.exception.DefaultStatusException
import net.daum.android.mail.legacy.model.folder.base.SFolder
import reactive.EmitterAction
import rx.notifyError
import timeout.Emitter

/**
 * Moves messageList to destFolder as ActionKind.MOVE. flagOne and flagTwo pass straight into
 * MoveOption, and its third argument is fixed to true.
 */
class MoveMessageCommand(
    val context: Context,
    val messageList: List<Any?>,
    val destFolder: SFolder,
    val flagOne: Boolean,
    val flagTwo: Boolean
): EmitterAction {
    override fun emit(emitter: Emitter<Any>) {
        val moveResult = tryOrNull {
            MessageCommands.moveMessagesInternal(context, destFolder, messageList, MoveOption(flagOne, flagTwo, true, ActionKind.MOVE))
        }
        // Any non-null result is emitted unchanged. A null becomes DefaultStatusException.
        if (moveResult != null) {
            emitter.onNext(moveResult)
        } else {
            Logger2.error("MessageCommand", "[history] moveInternal fail no message")
            emitter.notifyError(DefaultStatusException())
        }
    }
}
