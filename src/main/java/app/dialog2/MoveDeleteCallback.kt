/*
 * Offers undo after a move (kind 0) or a delete (any other kind) and reports when the cancel takes
 * effect. handle shows a confirm snackbar with the prepared message and a button label chosen by
 * kind. The button goes through UndoClickListener to the undo callback, and the snackbar's
 * dismissal goes to the given ActionCallback. process receives a list and reports the cancel for
 * that many mails.
 */
package app.dialog2

import mail.sync4.MailHelper
import app.move.FilterHandler
import app.move.ActionCallback
import app.result.TiaraAnalytics
import app.ui.MailStringUtils
import app.notify2.MailNotifier
import net.daum.android.mail.R

class MoveDeleteCallback(
    private val host: ListActionHelper,
    private val message: String,
    private val kind: Int
) : FilterHandler() {

    /**
     * Both branches pass false as the second toolbar argument, unlike the true used after a
     * completed move, and send their event with no parameters.
     */
    override fun process(list: List<*>) {
        when (kind) {
            0 -> {
                host.notifyToolbarChange(list.size, false)
                host.showMessage(MailStringUtils.getTemplateSpanned(host.context, R.string.toast_move_cancel).toString())
                MailHelper.getTaskManager().sendEvent(host.activity, "툴바_읽기_이동_취소", null)
            }
            else -> {
                host.notifyToolbarChange(list.size, false)
                host.showMessage(MailStringUtils.getTemplateSpanned(host.context, R.string.toast_delete_cancel).toString())
                MailHelper.getTaskManager().sendEvent(host.activity, "툴바_읽기_휴지통_취소", null)
            }
        }
    }

    override fun handle(undoCallback: MailNotifier.LazyActionCallback, dismissCallback: ActionCallback) {
        when (kind) {
            0 -> {
                val action = host.context.getString(R.string.toast_move_cancel_btn)
                val listener = UndoClickListener(undoCallback, host, 0)
                val dispatcher = mail.widget.ActionDispatchHolder.dispatcher
                val snackbar = dispatcher.showSnackbar(host.activity, message, action,
                    MailNotifier.TYPE_CONFIRM, -1, listener)
                // The dismiss callback is attached only when the dispatcher returns a snackbar; on
                // null it is not registered.
                snackbar?.addCallback(dismissCallback)
            }
            else -> {
                val action = host.context.getString(R.string.toast_delete_cancel_btn)
                val listener = UndoClickListener(undoCallback, host, 1)
                val dispatcher = mail.widget.ActionDispatchHolder.dispatcher
                val snackbar = dispatcher.showSnackbar(host.activity, message, action,
                    MailNotifier.TYPE_CONFIRM, -1, listener)
                snackbar?.addCallback(dismissCallback)
            }
        }
    }
}
