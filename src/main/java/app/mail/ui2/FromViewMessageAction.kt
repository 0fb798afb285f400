/*
 * Runs one popup action from the sender view on a single message: kind 0 deletes it, kind 1
 * archives it through loadRelatedMessages, and any other kind toggles its read state. Each path
 * sends an analytics event, ties the Rx stream to the activity with RxHelper.fromContext, and
 * subscribes MessageActionErrorHandler instances whose kind numbers pair a success handler with an
 * error handler. loadingState is cleared once subscribe returns, without waiting for the result.
 */
package app.mail.ui2

import app.command.MessageCommands
import app.folder.RxHelper
import androidx.compose.runtime.MutableState
import mail.sync4.MailHelper
import net.daum.android.mail.R
import net.daum.android.mail.from.FromViewActivity
import net.daum.android.mail.legacy.model.SMessage
import net.daum.android.mail.legacy.model.folder.daum.DaumReserveFolder
import app.ui.MailStringUtils
import mail.widget.ActionDispatchHolder

class FromViewMessageAction(
    private val activity: FromViewActivity,
    private val message: SMessage,
    private val loadingState: MutableState<Boolean>,
    private val kind: Int,
) : () -> Unit {
    private fun runSafe() {
        when (kind) {
            0 -> {
                MailHelper.getTaskManager().sendEvent(activity, "프롬뷰_팝업_메일삭제")

                // Messages in a DaumReserveFolder use the reservation delete command. Handler 2
                // shows the delete-complete snackbar, and handler 3 logs under ReadToolbarAction
                // and shows the common failure text.
                if (message.folder is DaumReserveFolder) {
                    MessageCommands.deleteReservationMessages(
                        activity,
                        listOf(
                            message
                        )
                    ).compose(RxHelper.fromContext(activity)).subscribe(
                        MessageActionErrorHandler(activity, 2),
                        MessageActionErrorHandler(activity, 3)
                    )
                } else {
                    // Handler 4 reports the same delete-complete text as handler 2. Handler 5
                    // gives a DefaultStatusException the trash no-message text.
                    MessageCommands.moveMessagesAsync(
                        activity,
                        listOf(
                            message
                        ), false, false
                    ).compose(RxHelper.fromContext(activity)).subscribe(
                        MessageActionErrorHandler(activity, 4),
                        MessageActionErrorHandler(activity, 5)
                    )
                }
                // This runs right after subscribe returns, whether or not the delete has finished.
                loadingState.value = false
            }
            1 -> {
                MailHelper.getTaskManager().sendEvent(activity, "프롬뷰_팝업_메일보관")
                // On success, handler 0 shows the archive-complete text with a count of 1. On
                // error, handler 1 picks the archive failure text.
                MessageCommands.loadRelatedMessages(
                    activity, listOf(
                        message
                    ), false
                ).compose(RxHelper.fromContext(activity)).subscribe(
                    MessageActionErrorHandler(activity, 0),
                    MessageActionErrorHandler(activity, 1)
                )
                loadingState.value = false
            }
            else -> {
                // Toggles the seen flag: an unread message gets marked read and vice versa
                val markSeen = !message.isSeen
                // The id is fixed before the call so the success lambda matches the direction
                // taken. For example, an unread message gives markSeen true and
                // toast_read_template.
                val id = if (markSeen) R.string.toast_read_template else R.string.toast_unread_template
                MailHelper.getTaskManager().sendEvent(activity, if (markSeen) "프롬뷰_팝업_메일읽음" else "프롬뷰_팝업_메일안읽음")
                // The success lambda casts the result to List and uses its size, so a non-List
                // result would make that cast throw. Errors go to handler 6, which logs them as
                // read errors.
                MessageCommands.loadMessages(
                    activity,
                    listOf(message),
                    markSeen,
                    false,
                ).compose(RxHelper.fromContext(activity)).subscribe(
                    { result ->
                        // The template takes the number of messages changed.
                        ActionDispatchHolder.dispatcher.showToast(activity, MailStringUtils.getTemplateSpanned(activity, id, (result as List<*>).size.toString()).toString())
                    },
                    MessageActionErrorHandler(activity, 6)
                )
                loadingState.value = false
            }
        }
    }

    override fun invoke() {
        runSafe()
    }
}
