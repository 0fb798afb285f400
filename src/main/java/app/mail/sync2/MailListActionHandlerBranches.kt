package app.mail.sync2

import app.base.BaseAppCompatActivity
import app.task.TaskHandle
import dialog.CallbackLambda
import dialog.showProgressDialog
import net.daum.android.mail.R

/**
 * MailListActionHandler's kind 2 (the progress dialog while a file from another app is read), app
 * code of an older build that nothing in the program creates; moved here unchanged.
 */
class MailListActionHandlerBranches(private val activity: BaseAppCompatActivity, private val kind: Int) : (Any?) -> Any {
    override fun invoke(p1: Any?): Any {
        when (kind) {
            2 -> {
                p1 as TaskHandle
                activity.currentDialog = showProgressDialog(activity, activity.getString(R.string.message_for_read_file_from_3rdparty_app), CallbackLambda.IGNORE_DIALOG)
                return Unit
            }
        }
        return Unit
    }
}
