/*
 * Hands each history action to a MessageCommands helper. Folder moves (archive, cancel spam, spam)
 * go through processByAccount with a MessageFolderMover, given codes 0, 3 and 1. Delete and
 * reservation delete go through processByFolder with a MessageDeleter or a
 * DeleteReservationAction. Every action gets the same context and flag. An empty outcome ends in
 * DefaultStatusException.
 */
package app.command

import android.util.Log
import android.content.Context
import kotlin.jvm.internal.Ref
import app.ui.Logger2
import net.daum.android.mail.command.cinnamon.model.send.CinnamonDeleteReservationResult
import net.daum.android.mail.legacy.exception.DefaultStatusException
import net.daum.android.mail.legacy.model.SMessage
import app.folder.RxHelper
import io.reactivex.SingleOnSubscribe
import io.reactivex.SingleEmitter

/**
 * Runs one history action on messageList, picked by type: 0 archive, 1 reservation delete, 2
 * delete, 4 cancel spam, anything else spam. Each call ends in exactly one onNext or one error.
 */
class HistoryMessageCommand(
    val context: Context,
    val messageList: List<SMessage>,
    val flag: Boolean,
    val type: Int
): SingleOnSubscribe<Any> {

    /**
     * Takes the same arguments with messageList and context swapped, and forwards them unchanged.
     */
    constructor(messageList: List<SMessage>, context: Context, flag: Boolean, type: Int) : this(context, messageList, flag, type)

    override fun subscribe(emitter: SingleEmitter<Any>) {
        when (type) {
            //보관 처리
            0 -> {
                // The success value is the processByAccount result itself, not a count; the delete
                // branch emits a count instead.
                MessageCommands.processByAccount(messageList, MessageFolderMover(0, context, flag)).let {
                    if (it.isNotEmpty()) {
                        emitter.onSuccess(it)
                    } else {
                        Logger2.printLog(Log.INFO, "MessageCommand", "[history] archive fail no message")
                        RxHelper.errorSingleIfActive(emitter, DefaultStatusException())
                    }
                }
            }

            //예약 삭제
            1 -> {
                //결과는 DeleteReservationAction 안에서 채워진다
                val cinnamonDeleteReservationResult = Ref.ObjectRef<CinnamonDeleteReservationResult?>()
                // The return value of processByFolder is not read. The outcome comes only through
                // the Ref that the action fills, so if the action never sets it, the command
                // errors.
                MessageCommands.processByFolder(context, messageList, DeleteReservationAction(context, flag, cinnamonDeleteReservationResult))

                cinnamonDeleteReservationResult.element?.succeeded?.let {
                    if (it.isNotEmpty()) {
                        // Emits how many reservations the server reports as deleted.
                        emitter.onSuccess(it.size)
                    } else {
                        RxHelper.errorSingleIfActive(emitter, DefaultStatusException())
                    }
                } ?: run {
                    RxHelper.errorSingleIfActive(emitter, DefaultStatusException())
                }
            }

            //삭제
            2 -> {
                val result = MessageCommands.processByFolder(context, messageList, MessageDeleter(context, flag))
                if (result.isNotEmpty()) {
                    // Emits the number of messages that processByFolder returned as deleted.
                    emitter.onSuccess(result.size)
                } else {
                    Logger2.error("MessageCommand", "[history] delete fail no message")
                    RxHelper.errorSingleIfActive(emitter, DefaultStatusException())
                }
            }

            //스팸 해제
            4 -> {
                MessageCommands.processByAccount(messageList, MessageFolderMover(3, context, flag)).let {
                    if (it.isNotEmpty()) {
                        emitter.onSuccess(it)
                    } else {
                        Logger2.printLog(Log.INFO, "MessageCommand", "[history] unspam fail no message")
                        RxHelper.errorSingleIfActive(emitter, DefaultStatusException())
                    }
                }
            }

            //스팸 처리
            else -> {
                // Type 3 and any type not listed above land here.
                MessageCommands.processByAccount(messageList, MessageFolderMover(1, context, flag)).let {
                    if (it.isNotEmpty()) {
                        emitter.onSuccess(it)
                    } else {
                        Logger2.printLog(Log.INFO, "MessageCommand", "[history] spam fail no message")
                        RxHelper.errorSingleIfActive(emitter, DefaultStatusException())
                    }
                }
            }
        }
    }
}
