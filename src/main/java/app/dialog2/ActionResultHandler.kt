/*
 * Turns the outcome of a list toolbar action into feedback on the shared ListActionHelper. The
 * integer kind fixed at construction decides what type the incoming value is cast to and what
 * follows: a toast, a warning, a toolbar update or a dialog setup. invoke casts the value and
 * passes it to one of four private helpers, and each helper switches on kind again. A kind
 * therefore behaves as intended only when its invoke branch and its helper branch agree. A value
 * of the wrong type for its kind throws ClassCastException at the cast.
 */
package app.dialog2

import app.notify2.MailNotifier
import mail.sync4.MailHelper
import app.result.TiaraAnalytics
import app.ui.MailStringUtils
import net.daum.android.mail.R
import net.daum.android.mail.legacy.exception.DefaultStatusException

class ActionResultHandler(
    private val host: ListActionHelper,
    private val kind: Int
) : (Any?) -> Unit {

    /**
     * Kinds 0, 2, 7, 10, 13 and 20 expect a dialog builder. Kinds 3, 8 and 15 expect an Int count,
     * kinds 5, 12 and 21 a list, kind 1 a Boolean and kind 17 a move result. Every other kind,
     * unknown ones included, is cast to Throwable.
     */
    override fun invoke(p1: Any?) {
        when (kind) {
            0 -> configureBuilder(p1 as dialog.CustomDialogBuilder)
            1 -> {
                // true means the reservation cancel succeeded, so the toolbar is told one item
                // changed and a success message shows; false only shows a warning and leaves the
                // toolbar alone.
                if (p1 as Boolean) {
                    host.notifyToolbarChange(1, true)
                    host.showMessage(host.context.getString(R.string.dialog_message_cancel_reserve_success))
                } else {
                    host.showWarning(host.context.getString(R.string.dialog_message_cancel_reserve_failed))
                }
            }
            2 -> configureBuilder(p1 as dialog.CustomDialogBuilder)
            3 -> showCountToast(p1 as Int)
            4 -> showErrorToast(p1 as Throwable)
            5 -> showListResult(p1 as List<*>)
            6 -> showErrorToast(p1 as Throwable)
            7 -> configureBuilder(p1 as dialog.CustomDialogBuilder)
            8 -> showCountToast(p1 as Int)
            9 -> showErrorToast(p1 as Throwable)
            10 -> configureBuilder(p1 as dialog.CustomDialogBuilder)
            11 -> showErrorToast(p1 as Throwable)
            12 -> showListResult(p1 as List<*>)
            13 -> configureBuilder(p1 as dialog.CustomDialogBuilder)
            14 -> showErrorToast(p1 as Throwable)
            15 -> showCountToast(p1 as Int)
            16 -> showErrorToast(p1 as Throwable)
            // Only the toolbar is updated here, with the number of moved mails; no message is
            // shown.
            17 -> host.notifyToolbarChange((p1 as app.move.MoveResult).movedList.size, true)
            18 -> showErrorToast(p1 as Throwable)
            19 -> showErrorToast(p1 as Throwable)
            20 -> configureBuilder(p1 as dialog.CustomDialogBuilder)
            21 -> showListResult(p1 as List<*>)
            22 -> showErrorToast(p1 as Throwable)
            else -> showErrorToast(p1 as Throwable)
        }
    }

    /**
     * The dismiss listener code depends on kind: 0 gives 1, 2 gives 2, 7 gives 4, 10 gives 5 and
     * 13 gives 6. Any other kind, which from invoke can only be kind 20, gives 7.
     */
    private fun configureBuilder(builder: dialog.CustomDialogBuilder) {
        when (kind) {
            0 -> builder.dialogTypeCustomDismissListener = RefreshOnDismissListener(host, 1)
            2 -> builder.dialogTypeCustomDismissListener = RefreshOnDismissListener(host, 2)
            7 -> builder.dialogTypeCustomDismissListener = RefreshOnDismissListener(host, 4)
            10 -> builder.dialogTypeCustomDismissListener = RefreshOnDismissListener(host, 5)
            13 -> builder.dialogTypeCustomDismissListener = RefreshOnDismissListener(host, 6)
            else -> builder.dialogTypeCustomDismissListener = RefreshOnDismissListener(host, 7)
        }
    }

    /**
     * Kind 5 with three mails calls notifyToolbarChange(3, true), sends an event with
     * selected_mails = 3 and shows the cancel-spam template filled with "3". Kind 12 sends no
     * event. The else branch (kind 21) uses the spam template.
     */
    private fun showListResult(list: List<*>) {
        when (kind) {
            5 -> {
                host.notifyToolbarChange(list.size, true)
                MailHelper.getTaskManager().sendEvent(host.activity, "툴바_스팸취소",
                    mapOf("selected_mails" to list.size))
                host.showMessage(MailStringUtils.getTemplateSpanned(host.context, R.string.toast_cancel_spam_complete_template, list.size.toString()).toString())
            }
            12 -> {
                host.notifyToolbarChange(list.size, true)
                host.showMessage(MailStringUtils.getTemplateSpanned(host.context, R.string.toast_archive_complete, list.size.toString()).toString())
            }
            else -> {
                host.notifyToolbarChange(list.size, true)
                MailHelper.getTaskManager().sendEvent(host.activity, "툴바_스팸",
                    mapOf("selected_mails" to list.size))
                host.showMessage(MailStringUtils.getTemplateSpanned(host.context, R.string.toast_spam_complete_template, list.size.toString()).toString())
            }
        }
    }

    /**
     * Most kinds pick the text by exception type: a DefaultStatusException gives the no-data
     * string, and anything else gives the common failure string. Kind 11 and the fallback first
     * reset the toolbar with (0, false). The fallback reports through showMessage, not
     * showWarning.
     */
    private fun showErrorToast(e: Throwable) {
        when (kind) {
            4 -> host.showWarning(host.context.getString(R.string.dialog_message_cancel_sent_message_fail))
            6 -> host.showWarning(host.context.getString(R.string.toast_common_fail))
            9 -> host.showWarning(host.context.getString(R.string.error_history_remove))
            11 -> {
                host.notifyToolbarChange(0, false)
                host.showWarning(host.context.getString(
                    if (e !is DefaultStatusException) R.string.toast_common_fail else R.string.search_nodata_mail
                ))
            }
            14 -> host.showWarning(host.context.getString(R.string.toast_common_fail))
            16 -> host.showWarning(host.context.getString(
                if (e !is DefaultStatusException) R.string.toast_common_fail else R.string.search_nodata_mail
            ))
            // Kind 18 shows its warning snackbar through the global dispatcher, not through
            // host.showWarning.
            18 -> {
                val dispatcher = mail.widget.ActionDispatchHolder.dispatcher
                val activity = host.activity
                dispatcher.showSnackbarSimple(activity, activity.getString(
                    if (e !is DefaultStatusException) R.string.toast_common_fail else R.string.search_nodata_mail
                ), MailNotifier.TYPE_WARN)
            }
            19 -> host.showWarning(host.context.getString(
                if (e !is DefaultStatusException) R.string.toast_common_fail else R.string.search_nodata_mail
            ))
            22 -> host.showWarning(host.context.getString(
                if (e !is DefaultStatusException) R.string.toast_common_fail else R.string.search_nodata_mail
            ))
            else -> {
                host.notifyToolbarChange(0, false)
                host.showMessage(host.context.getString(
                    if (e !is DefaultStatusException) R.string.toast_common_fail else R.string.search_nodata_mail
                ))
            }
        }
    }

    /**
     * Kinds 3 and 8 reset the toolbar with (0, false). Kind 8 fills count into the quantity-1
     * plural form. The fallback (kind 15) turns count 4 into notifyToolbarChange(4, true) and the
     * delete template filled with "4".
     */
    private fun showCountToast(count: Int) {
        when (kind) {
            3 -> {
                host.notifyToolbarChange(0, false)
                host.showMessage(host.context.getString(R.string.dialog_message_cancel_sent_message))
            }
            8 -> {
                host.notifyToolbarChange(0, false)
                host.showMessage(MailStringUtils.formatHtml(
                    host.context.resources.getQuantityString(R.plurals.toast_delete_sentnoti_complete_template, 1),
                    count.toString()
                ).toString())
            }
            else -> {
                host.notifyToolbarChange(count, true)
                host.showMessage(MailStringUtils.getTemplateSpanned(host.context, R.string.toast_delete_complete_template, count.toString()).toString())
            }
        }
    }
}
