/*
 * Moves messageList into destFolder through MessageCommands.moveMessagesInternal and emits
 * whatever it returns. A null result, whether returned or produced by tryOrNull, becomes
 * DefaultStatusException.
 */
package app.command

import android.content.Context
import common.tryOrNull
import app.ui.Logger2
import app.move.ActionKind
import app.move.MoveOption
import net.daum.android.mail.legacy.exception.DefaultStatusException
import net.daum.android.mail.legacy.model.folder.base.SFolder
import app.folder.RxHelper
import io.reactivex.SingleOnSubscribe
import io.reactivex.SingleEmitter

class MoveMessageCommand(
    val context: Context,
    val messageList: List<Any?>,
    val destFolder: SFolder,
    val flagOne: Boolean,
    val flagTwo: Boolean
): SingleOnSubscribe<Any> {
    override fun subscribe(emitter: SingleEmitter<Any>) {
        val moveResult = tryOrNull {
            // The two flags are passed through as the first two MoveOption fields, with the third
            // fixed to true and the kind to MOVE.
            MessageCommands.moveMessagesInternal(context, destFolder, messageList, MoveOption(flagOne, flagTwo, true, ActionKind.MOVE))
        }
        if (moveResult != null) {
            emitter.onSuccess(moveResult)
        } else {
            Logger2.error("MessageCommand", "[history] moveInternal fail no message")
            RxHelper.errorSingleIfActive(emitter, DefaultStatusException())
        }
    }
}
