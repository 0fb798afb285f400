/*
 * Reports a completed move to the destination folder. Kind 0 receives a MoveResult. If the current
 * folder allows cancelling, it hands the result to ServiceLocator.showMoveResult with an
 * undo-capable MoveDeleteCallback; otherwise it shows the message plainly. Any other kind receives
 * only an Int count.
 */
package app.dialog2

import app.notify2.MailNotifier
import app.ui.MailStringUtils
import net.daum.android.mail.R
import net.daum.android.mail.legacy.model.folder.base.SFolder

class MoveResultHandler(
    private val host: ListActionHelper,
    private val folder: SFolder,
    private val kind: Int
) : (Any) -> Unit {

    override fun invoke(p1: Any) {
        when (kind) {
            0 -> {
                // The message carries the moved count and the destination's display name shortened
                // by ellipsize with 4.
                val message = MailStringUtils.getTemplateSpanned(host.context, R.string.toast_move_complete,
                    (p1 as app.move.MoveResult).movedList.size.toString(),
                    MailStringUtils.ellipsize(4, folder.getDisplayName())).toString()
                if (host.folder.checkCancelAction()) {
                    val listener = MoveDeleteCallback(host, message, 0)
                    app.search.ui.ServiceLocator.showMoveResult(host.activity, p1, listener)
                } else {
                    host.showMessage(message)
                }
            }
            else -> {
                val count = p1 as Int
                val dispatcher = mail.widget.ActionDispatchHolder.dispatcher
                val activity = host.activity
                dispatcher.showSnackbarSimple(activity, MailStringUtils.getTemplateSpanned(activity,
                    R.string.toast_move_complete_no_count, folder.getDisplayName()).toString(), MailNotifier.TYPE_CONFIRM)
                // The snackbar text names only the folder; the count is used only for the toolbar
                // update.
                host.notifyToolbarChange(count, true)
            }
        }
    }
}
