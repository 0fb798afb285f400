/*
 * Click listener whose mode picks the action: modes 0 and 1 run checkAndConnect, while mode 2 and
 * every other value open the security dialog.
 */
package account.login

import android.view.View
import net.daum.android.mail.login.account.setting.AccountManualSettingOutgoingActivity

class OutgoingClickListener(
    private val activity: AccountManualSettingOutgoingActivity,
    private val mode: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (mode) {
            0 -> activity.checkAndConnect()
            1 -> activity.checkAndConnect()
            2 -> activity.showSecurityDialog()
            else -> activity.showSecurityDialog()
        }
    }
}
