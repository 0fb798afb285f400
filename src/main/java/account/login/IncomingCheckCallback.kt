/*
 * Handles the result of the incoming-server connection test on the manual setup screen. Success
 * moves to the next step. On failure the SMTP password is set from the value passed in. Then the
 * outcome either moves on anyway, retries the check as ID through IncomingIdTypeAction, or shows a
 * failure dialog built from the result's messages.
 */
package account.login

import app.account.command.ConnectionTestResult
import app.account.command.ResultCode
import dialog.CustomDialogBuilder
import dialog.DialogClickHandler
import app.folder.AppExecutor
import app.mail.util2.MailUtils
import app.ui.Logger2
import app.util2.ViewUtils
import net.daum.android.mail.R
import net.daum.android.mail.command.cinnamon.model.AccountPreset
import net.daum.android.mail.login.account.setting.AccountManualSettingIncomingActivity

class IncomingCheckCallback(
    private val password: String?,
    private val type: AccountPreset.AccountPresetType,
    private val activity: AccountManualSettingIncomingActivity
) : (ConnectionTestResult) -> Unit {
    override fun invoke(result: ConnectionTestResult) {
        if (result.isSuccess) {
            AccountManualSettingIncomingActivity.proceedToNext(activity)
            return
        }
        // Set on every failure path before the branches, so the skip, the ID retry and the dialog
        // all run with this password.
        activity.editAccount.smtpPassword = password
        val resultCode = result.type
        // In input mode an outgoing-auth failure does not block the incoming step; it proceeds
        // just as on success.
        if (activity.inputMode && resultCode == ResultCode.FAIL_OUTGOING_AUTH) {
            AccountManualSettingIncomingActivity.proceedToNext(activity)
            return
        }
        // For EMAIL, every failure except a timeout retries the check as ID on the main thread,
        // and no dialog is shown.
        if (type == AccountPreset.AccountPresetType.EMAIL &&
            resultCode != ResultCode.FAIL_CONNECT_TIMEOUT
        ) {
            AppExecutor.runMainPosted(IncomingIdTypeAction(activity))
            return
        }
        val message = result.getResultMessage()
        // Any earlier alert is dismissed before the new one replaces it in activity.alertDialog,
        // so only the latest stays referenced.
        activity.alertDialog?.let { MailUtils.dismissIfShowing(it) }
        val builder = CustomDialogBuilder(activity)
        builder.setTitle(R.string.fail)
        builder.message = ViewUtils.concat3(
            message,
            "\n",
            activity.getString(R.string.account_setting_confirm_constrain_save)
        )
        builder.setRightButtonText(R.string.dialog_button_ok)
        builder.cancelClickListener = DialogClickHandler(5)
        val subMessage = result.message
        if (!subMessage.isBlank()) {
            builder.subMessage = subMessage
        }
        val dialog = builder.createDefaultDialog()
        activity.alertDialog = dialog
        if (dialog != null) {
            try {
                // A failure to show is logged, not rethrown.
                dialog.show()
            } catch (e: Throwable) {
                Logger2.error("extension", "tryIgnore", e)
            }
        }
    }
}
