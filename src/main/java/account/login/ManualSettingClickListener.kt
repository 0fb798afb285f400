/*
 * Opens the manual incoming-server settings for the account being edited. It passes 1 for index 0
 * and 2 for any other index, and the boolean argument is always false.
 */
package account.login

import android.view.View
import app.folder.AppUtils
import net.daum.android.mail.login.account.setting.AccountManualSettingActivity

class ManualSettingClickListener(private val activity: AccountManualSettingActivity, private val index: Int) :
    View.OnClickListener {
    override fun onClick(view: View?) {
        when (index) {
            0 -> AppUtils.openManualIncomingSetting(activity, activity.editAccount, false, 1)
            else -> AppUtils.openManualIncomingSetting(activity, activity.editAccount, false, 2)
        }
    }
}
