/*
 * Posted action that reruns the activity's connection check as the ID preset type, the fallback
 * after an EMAIL check fails.
 */
package account.login

import net.daum.android.mail.command.cinnamon.model.AccountPreset
import net.daum.android.mail.login.account.setting.AccountManualSettingIncomingActivity

class IncomingIdTypeAction(private val activity: AccountManualSettingIncomingActivity) : () -> Unit {

    override fun invoke() {
        activity.checkConnection(AccountPreset.AccountPresetType.ID)
    }
}
