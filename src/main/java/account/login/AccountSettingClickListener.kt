/*
 * Handles clicks on the account setup screen, with the index fixed at construction choosing the
 * action. Index 0 builds an account from the input and checks it for duplicates. Any other index
 * runs the action-button handling.
 */
package account.login

import android.view.View
import net.daum.android.mail.login.account.setting.AccountAutoSettingActivity

class AccountSettingClickListener(private val activity: AccountAutoSettingActivity,
                                  private val index: Int
) : View.OnClickListener {

    override fun onClick(v: View) {
        when (index) {
            0 -> {
                AccountAutoSettingActivity.DEFAULT_FLAG
                // The duplicate check runs only when makeAccountFromInput returns a non-null
                // account.
                activity.makeAccountFromInput()?.also(activity::validateDuplicateAccount)

            }
            else -> {
                AccountAutoSettingActivity.DEFAULT_FLAG
                activity.onActionButtonPress()
            }
        }
    }

}
