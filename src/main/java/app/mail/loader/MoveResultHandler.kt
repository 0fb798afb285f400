/*
 * Reports the outcome of moving mail into folder, with the branch fixed by actionId. For 0, p1 is
 * a MoveResult whose moved count and the folder's display name fill the completion text. That
 * text, the cancel-button label and the cancel text go to ReadToolbarHandler.confirmAndRun, and
 * then the dialog manager finishes with a result. Any other id shows a plain snackbar without a
 * count and updates the dialog state.
 */
package app.mail.loader

import app.notify2.MailNotifier
import android.app.Activity
import app.move.MoveResult
import app.ui.MailStringUtils
import mail.widget.ActionDispatchHolder
import net.daum.android.mail.R
import net.daum.android.mail.legacy.model.folder.base.SFolder

internal class MoveResultHandler(
    private val activity: Activity,
    private val folder: SFolder,
    private val owner: ReadToolbarHandler,
    private val actionId: Int
) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        when (actionId) {
            0 -> {
                // p1 must be a MoveResult; for example, 3 moved messages into folder F give the
                // template the arguments ("3", F).
                val realResult = p1 as MoveResult
                ReadToolbarHandler.confirmAndRun(
                    owner,
                    activity,
                    realResult,
                    MailStringUtils.getTemplateSpanned(
                        activity, R.string.toast_move_complete,
                        *arrayOf(
                            realResult.movedList.size.toString(),
                            folder.getDisplayName()
                        )
                    ).toString(),
                    owner.getStringOrEmpty(R.string.toast_move_cancel_btn),
                    MailStringUtils.formatHtml(
                        activity.resources.getString(R.string.toast_move_cancel)
                    ).toString()
                )
                // Runs only after confirmAndRun returns, passing true and false.
                owner.dialogManager.finishWithResult(true, false)
                return Unit
            }
            else -> {
                // Other ids ignore p1 and, rather than finishing, show the no-count text and
                // update the dialog state.
                ActionDispatchHolder.dispatcher
                    .showSnackbarSimple(
                        activity,
                        MailStringUtils.getTemplateSpanned(
                            activity,
                            R.string.toast_move_complete_no_count,
                            folder.getDisplayName()
                        ).toString(), MailNotifier.TYPE_CONFIRM
                    )
                ReadToolbarHandler.updateDialogState(owner)
                return Unit
            }
        }
    }
}
