/*
 * Reports the outcome of read-toolbar actions on one message through ActionDispatchHolder, as the
 * success or error callback chosen by mode. invoke casts its argument according to mode and routes
 * it: list results go to showBulkResult, delete results go to showDeleteResult, a MoveResult goes
 * to an undo-style prompt, and Throwables go to showActionError. Each helper switches on the same
 * mode again, so a mode number must match between invoke and the helper branch it reaches. After a
 * success, shared handler state is refreshed through ReadToolbarHandler.updateDialogState or
 * markSeenModified.
 */
package app.mail.loader

import app.notify2.MailNotifier
import android.app.Activity
import app.move.MoveResult
import app.result.TiaraAnalytics
import app.ui.Logger2
import app.ui.MailStringUtils
import mail.sync4.MailHelper
import mail.widget.ActionDispatchHolder
import net.daum.android.mail.R

class ReadToolbarResultCallback(
    private val activity: Activity,
    private val owner: ReadToolbarHandler,
    private val mode: Int
) : Function1<Any?, Any?> {

    /**
     * Modes 0, 3, 10, 13 and 17 reach here. The list's contents are not read, and the count in
     * every toast is fixed at 1.
     */
    private fun showBulkResult(list: List<*>) {
        // Archive, spam and spam-cancel results refresh dialog state, while read and unread
        // results call markSeenModified instead.
        when (mode) {
            0 -> {
                // toString drops the spans, so showMessage receives plain text.
                val template =
                    MailStringUtils.getTemplateSpanned(activity, R.string.toast_archive_complete, "1")
                        .toString()
                ActionDispatchHolder.dispatcher.showMessage(template, null, MailNotifier.TYPE_CONFIRM, null, null)
                ReadToolbarHandler.updateDialogState(owner)
            }

            3 -> {
                // Modes 3 and 13 also send an analytics event with selected_mails set to 1 before
                // the toast.
                MailHelper.getTaskManager().sendEvent(activity, "\ud234\ubc14_\uc2a4\ud338\ucde8\uc18c", mapOf("selected_mails" to 1))
                val template =
                    MailStringUtils.getTemplateSpanned(activity, R.string.toast_cancel_spam_complete_template, "1")
                        .toString()
                ActionDispatchHolder.dispatcher.showMessage(template, null, MailNotifier.TYPE_CONFIRM, null, null)
                ReadToolbarHandler.updateDialogState(owner)
            }

            10 -> {
                val template =
                    MailStringUtils.getTemplateSpanned(activity, R.string.toast_read_template, "1")
                        .toString()
                ActionDispatchHolder.dispatcher.showMessage(template, null, MailNotifier.TYPE_CONFIRM, null, null)
                ReadToolbarHandler.markSeenModified(owner)
            }

            13 -> {
                MailHelper.getTaskManager().sendEvent(activity, "\ud234\ubc14_\uc2a4\ud338", mapOf("selected_mails" to 1))
                val template =
                    MailStringUtils.getTemplateSpanned(activity, R.string.toast_spam_complete_template, "1")
                        .toString()
                ActionDispatchHolder.dispatcher.showMessage(template, null, MailNotifier.TYPE_CONFIRM, null, null)
                ReadToolbarHandler.updateDialogState(owner)
            }

            else -> {
                // Mode 17 and any other unlisted mode show the unread toast.
                val template =
                    MailStringUtils.getTemplateSpanned(activity, R.string.toast_unread_template, "1")
                        .toString()
                ActionDispatchHolder.dispatcher.showMessage(template, null, MailNotifier.TYPE_CONFIRM, null, null)
                ReadToolbarHandler.markSeenModified(owner)
            }
        }
    }

    /**
     * Modes 5 and 7 reach here, and the count shown is always 1.
     */
    private fun showDeleteResult(unused: Int?) {
        when (mode) {
            5 -> {
                val template =
                    MailStringUtils.getTemplateSpanned(activity, R.string.toast_delete_complete, "1").toString()
                ActionDispatchHolder.dispatcher.showMessage(template, null, MailNotifier.TYPE_CONFIRM, null, null)
                ReadToolbarHandler.updateDialogState(owner)
            }

            else -> {
                // Mode 7 takes the quantity-1 form of the sent-notification plural and fills in 1
                // through formatHtml.
                val template =
                    MailStringUtils.formatHtml(
                        activity.resources.getQuantityString(R.plurals.toast_delete_sentnoti_complete_template, 1),
                        "1"
                    ).toString()
                ActionDispatchHolder.dispatcher.showMessage(template, null, MailNotifier.TYPE_CONFIRM, null, null)
                ReadToolbarHandler.updateDialogState(owner)
            }
        }
    }

    /**
     * Logs the error under a mode-specific label and shows a warning snackbar. Modes 2, 8 and 16
     * use their own failure strings; all others use the common one.
     */
    private fun showActionError(e: Throwable) {
        when (mode) {
            1 -> {
                Logger2.error("ReadToolbarAction", "archive error", e)
                ActionDispatchHolder.dispatcher.showSnackbarSimple(activity, owner.getStringOrEmpty(R.string.toast_common_fail), MailNotifier.TYPE_WARN)
            }
            2 -> {
                Logger2.error("ReadToolbarAction", "cancelSent error", e)
                ActionDispatchHolder.dispatcher.showSnackbarSimple(activity, owner.getStringOrEmpty(R.string.dialog_message_cancel_sent_message_fail), MailNotifier.TYPE_WARN)
            }
            4 -> {
                Logger2.error("ReadToolbarAction", "cancelSpam error", e)
                ActionDispatchHolder.dispatcher.showSnackbarSimple(activity, owner.getStringOrEmpty(R.string.toast_common_fail), MailNotifier.TYPE_WARN)
            }
            6 -> {
                Logger2.error("ReadToolbarAction", "delete error", e)
                ActionDispatchHolder.dispatcher.showSnackbarSimple(activity, owner.getStringOrEmpty(R.string.toast_common_fail), MailNotifier.TYPE_WARN)
            }
            8 -> {
                Logger2.error("ReadToolbarAction", "deleteSentNoti error", e)
                ActionDispatchHolder.dispatcher.showSnackbarSimple(activity, owner.getStringOrEmpty(R.string.error_history_remove), MailNotifier.TYPE_WARN)
            }
            9 -> {
                Logger2.error("ReadToolbarAction", "move error", e)
                ActionDispatchHolder.dispatcher.showSnackbarSimple(activity, owner.getStringOrEmpty(R.string.toast_common_fail), MailNotifier.TYPE_WARN)
            }
            11 -> {
                Logger2.error("ReadToolbarAction", "read error", e)
                ActionDispatchHolder.dispatcher.showSnackbarSimple(activity, owner.getStringOrEmpty(R.string.toast_common_fail), MailNotifier.TYPE_WARN)
            }
            12 -> {
                Logger2.error("ReadToolbarAction", "saveRaw error", e)
                ActionDispatchHolder.dispatcher.showSnackbarSimple(activity, owner.getStringOrEmpty(R.string.toast_common_fail), MailNotifier.TYPE_WARN)
            }
            14 -> {
                Logger2.error("ReadToolbarAction", "spam error", e)
                ActionDispatchHolder.dispatcher.showSnackbarSimple(activity, owner.getStringOrEmpty(R.string.toast_common_fail), MailNotifier.TYPE_WARN)
            }
            16 -> {
                Logger2.error("ReadToolbarAction", "trash error", e)
                ActionDispatchHolder.dispatcher.showSnackbarSimple(activity, owner.getStringOrEmpty(R.string.toast_trash_fail_nomessage), MailNotifier.TYPE_WARN)
            }
            else -> {
                // Only modes outside 0 to 17 reach this branch, and they are logged under the
                // unread label.
                Logger2.error("ReadToolbarAction", "unread error", e)
                ActionDispatchHolder.dispatcher.showSnackbarSimple(activity, owner.getStringOrEmpty(R.string.toast_common_fail), MailNotifier.TYPE_WARN)
            }
        }
    }

    /**
     * Always returns Unit. If the argument type does not match the mode, the cast throws
     * ClassCastException.
     */
    override fun invoke(p1: Any?): Any? {
        when (mode) {
            0 -> showBulkResult(p1 as List<*>)
            1 -> showActionError(p1 as Throwable)
            2 -> showActionError(p1 as Throwable)
            3 -> showBulkResult(p1 as List<*>)
            4 -> showActionError(p1 as Throwable)
            5 -> showDeleteResult(p1 as Int?)
            6 -> showActionError(p1 as Throwable)
            7 -> showDeleteResult(p1 as Int?)
            8 -> showActionError(p1 as Throwable)
            9 -> showActionError(p1 as Throwable)
            10 -> showBulkResult(p1 as List<*>)
            11 -> showActionError(p1 as Throwable)
            12 -> showActionError(p1 as Throwable)
            13 -> showBulkResult(p1 as List<*>)
            14 -> showActionError(p1 as Throwable)
            15 -> {
                // Mode 15 shows the moved count, so 3 moved messages put 3 in the template.
                val moved = p1 as MoveResult
                val template =
                    MailStringUtils.getTemplateSpanned(activity, R.string.toast_delete_complete, moved.movedList.size.toString())
                        .toString()
                // cancelText comes from the button string and okText from the HTML-formatted
                // toast_delete_cancel text. Both go to confirmAndRun in that order, followed by a
                // dialog-state refresh.
                val cancelText =
                    activity.getString(R.string.toast_delete_cancel_btn)
                val okText =
                    MailStringUtils.formatHtml(
                        activity.resources.getString(R.string.toast_delete_cancel)
                    )
                        .toString()
                ReadToolbarHandler.confirmAndRun(
                    owner,
                    activity,
                    moved,
                    template,
                    cancelText,
                    okText
                )
                ReadToolbarHandler.updateDialogState(owner)
            }
            16 -> showActionError(p1 as Throwable)
            17 -> showBulkResult(p1 as List<*>)
            else -> showActionError(p1 as Throwable)
        }
        return Unit
    }
}
