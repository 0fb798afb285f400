/*
 * Routes a click by the index fixed at construction. Indices 0 to 2 open the security dialog, 3 to
 * 5 open the delete-from-server dialog, and any other index validates and saves.
 */
package account.login

import android.view.View
import net.daum.android.mail.login.account.setting.AccountManualSettingIncomingActivity

class IncomingSettingClickListener(private val activity: AccountManualSettingIncomingActivity, private val index: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (index) {
            0, 1, 2 -> activity.showSecurityDialog()
            3, 4, 5 -> activity.showDeleteServerDialog()
            else -> activity.validateAndSaveInput()
        }
    }
}
