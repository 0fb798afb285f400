/*
 * Error handler for the incoming connection check. For the EMAIL type it sets the SMTP password
 * and posts a retry as ID; errors for other types are ignored.
 */
package account.login

import app.folder.AppExecutor
import net.daum.android.mail.command.cinnamon.model.AccountPreset
import net.daum.android.mail.login.account.setting.AccountManualSettingIncomingActivity

class SmtpPasswordErrorHandler(
    private val password: String?,
    private val type: AccountPreset.AccountPresetType,
    private val activity: AccountManualSettingIncomingActivity
) : (Throwable) -> Unit {

    override fun invoke(error: Throwable) {
        if (type == AccountPreset.AccountPresetType.EMAIL) {
            activity.editAccount.smtpPassword = password
            AppExecutor.runMainPosted(IncomingIdTypeAction(activity))
        }
    }
}
