/*
 * When invoked, starts a connection check in the incoming-settings activity using the ID account
 * preset.
 */
package account.login

import net.daum.android.mail.command.cinnamon.model.AccountPreset
import net.daum.android.mail.login.account.setting.AccountManualSettingIncomingActivity

class IdPresetSelector(private val activity: AccountManualSettingIncomingActivity) : () -> Unit {
    override fun invoke() {
        activity.checkConnection(AccountPreset.AccountPresetType.ID)
    }
}
