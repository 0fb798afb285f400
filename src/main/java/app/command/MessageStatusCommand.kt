/*
 * Applies a message status change as an RxJava Single in one of two modes, chosen by which public
 * constructor is used. Mode 0 hands all messages to MessageCommands.processByFolder with a
 * MarkSeenFunction, then emits the result or an error when the result is empty. Mode 1 groups
 * messages by account id and runs MoveToTrashFunction once per account. It merges the resulting
 * MoveResults into the first non-null one.
 */
package app.command

import android.content.Context
import app.folder.RxHelper
import app.mail.util.MailUtils
import app.move.MoveResult
import app.ui.Logger2
import net.daum.android.mail.legacy.exception.DefaultStatusException
import net.daum.android.mail.legacy.model.Account
import net.daum.android.mail.legacy.model.SMessage
import io.reactivex.SingleOnSubscribe
import io.reactivex.SingleEmitter

class MessageStatusCommand private constructor(
	val mode: Int,
	val context: Context,
	val messages: List<SMessage>,
	val seen: Boolean,
	val notify: Boolean,
): SingleOnSubscribe<Any> {
    /**
     * The public constructors differ only in argument order: passing context first selects mode 0,
     * and passing messages first selects mode 1.
     */
    constructor(context: Context, messages: List<SMessage>, seen: Boolean, notify: Boolean): this(
        0, context, messages, seen, notify
    )
    constructor(messages: List<SMessage>, context: Context, seen: Boolean, notify: Boolean): this(
        1, context, messages, seen, notify,
    )


	override fun subscribe(emitter: SingleEmitter<Any>) {
		if (mode == 0) {
			val moveResult = MessageCommands.processByFolder(
				context,
				messages,
				MarkSeenFunction(context, seen, notify, emitter)
			)
			if (moveResult.isEmpty()) {
				Logger2.debug("MessageCommand", "seen fail no message")
				RxHelper.errorSingleIfActive(emitter, DefaultStatusException())
				return
			} else {
				RxHelper.successSingleIfActive(emitter, moveResult)
				return
			}
		}
		
		// 계정별로 메시지를 묶어 처리한 뒤 결과를 하나로 합친다
		val closure = MoveToTrashFunction(context, seen, notify)
        val res = mutableMapOf<Long, MutableList<SMessage>>()
        for (msg in messages) {
            val listId = msg.accountId
            val accountMessages = res.getOrPut(listId) {mutableListOf()}
            accountMessages.add(msg)
        }
        val elementList: MutableList<Pair<Account?, MutableList<SMessage>>> = res.map { (key, value) ->
            val account = MailUtils.getAccountManager().getAccountById(key)
            Pair(account, value)

        }.toMutableList()

        var result: MoveResult? = null
        // Example: per-account results A, null, B give A with B's moveInfoList and movedList
        // appended; null results are skipped.
        for ((account, messageList) in elementList) {
            val observed = closure.invoke(account, messageList)
            if (result == null && observed != null) {
                result = observed
                continue
            }
            if (result != null && observed != null) {
                result.moveInfoList?.addAll(observed.moveInfoList)
                result.movedList?.addAll(observed.movedList)
            }
        }
        // If every result is null, including when the message list is empty, the Single fails with
        // DefaultStatusException.
        if (result != null) {
            emitter.onSuccess(result)
        } else {
            Logger2.debug("MessageCommand", "[history] trash fail no message")
            RxHelper.errorSingleIfActive(emitter, DefaultStatusException())
        }
	}
}
