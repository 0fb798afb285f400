/*
 * Handles dismissal of the compose screen's dialogs: kind 0 clears the saved draft and cancels the
 * account's notification, any other kind closes the activity.
 */
package app.write.callbacks

import android.content.DialogInterface
import attachment.WritingMailTempSaver
import app.util.MailUtils
import net.daum.android.mail.write.WriteActivity

class WriteDialogDismissListener(val activity: WriteActivity, val kind: Int) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface) {
        when (kind) {
            0 -> {
                WritingMailTempSaver.clearDraft(activity, activity.viewModel.account.id)
                // The notification id is 20200 plus the account id, e.g. account 7 gives 20207.
                activity.viewModel.let { viewModel ->
                    MailUtils.cancelNotification(20200 + viewModel.account.id.toInt())
                }
            }
            else -> activity.finish()
        }
    }
}
