/*
 * Callback for the outgoing-server setup, whose behaviour is picked by mode. Mode 0 takes a
 * connection test result. On success the edited account is saved and, unless the save returns -1,
 * verified with a new instance in mode 1 as its callback. On failure a dialog shows the result's
 * messages. Any other mode takes a Boolean verification outcome, opens the start activity or shows
 * a failure toast, and then finishes the activity.
 */
package account.login

import account.AccountManager2
import app.account.command.ConnectionTestResult
import dialog.CustomDialogBuilder
import dialog.DialogClickHandler
import app.folder.AppUtils
import mail.sync4.MailHelper
import app.mail.util2.MailUtils
import app.ui.Logger2
import app.util2.ViewUtils
import net.daum.android.mail.R
import net.daum.android.mail.login.account.setting.AccountManualSettingOutgoingActivity

class OutgoingAccountCheckAction(
    private val activity: AccountManualSettingOutgoingActivity,
    private val mode: Int
) : (Any?) -> Unit {

    override fun invoke(value: Any?) {
        when (mode) {
            0 -> {
                val result = value as ConnectionTestResult
                if (result.isSuccess) {
                    // A -1 from the save stops the chain: there is no verification and no mode 1
                    // callback, so nothing here finishes the activity.
                    if (AccountManager2.instance.saveAndResetAuthFailCount(activity.editAccount) != -1L) {
                        val accountManager = AccountManager2.instance
                        val account = activity.editAccount
                        val callback = OutgoingAccountCheckAction(activity, 1)
                        accountManager.verifyAccount(activity, account, callback)
                    }
                } else {
                    val message = result.getResultMessage()
                    // The failure dialog is stored in progressDialog after whatever was there is
                    // dismissed, so later dismissals reach it.
                    activity.progressDialog?.let { MailUtils.dismissIfShowing(it) }
                    val builder = CustomDialogBuilder(activity)
                    builder.setTitle(R.string.fail)
                    builder.message = ViewUtils.concat3(
                        message,
                        "\n",
                        activity.getString(R.string.account_setting_confirm_constrain_save)
                    )
                    builder.setRightButtonText(R.string.dialog_button_ok)
                    builder.cancelClickListener = DialogClickHandler(6)
                    val subMessage = result.message
                    if (!subMessage.isBlank()) {
                        builder.subMessage = subMessage
                    }
                    val dialog = builder.createDefaultDialog()
                    activity.progressDialog = dialog
                    if (dialog != null) {
                        try {
                            dialog.show()
                        } catch (e: Throwable) {
                            Logger2.error("extension", "tryIgnore", e)
                        }
                    }
                }
            }
            else -> {
                if (value as Boolean) {
                    AppUtils.openStartActivity(activity)
                } else {
                    MailHelper.makeToastFromResId(R.string.toast_common_fail).show()
                }
                // Runs for both outcomes, so the screen closes even when verification fails.
                activity.finish()
            }
        }
    }
}
