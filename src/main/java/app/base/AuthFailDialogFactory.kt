/*
 * Offers a login prompt for an account that has at least one recorded auth failure and returns
 * null otherwise. In the failure case restartLambdaCopy runs first, and then the dialog is built.
 * Its buttons go to AuthDialogClickListener kind 0.
 */
package app.base

import android.app.AlertDialog
import dialog.CustomDialogBuilder
import net.daum.android.mail.R
import net.daum.android.mail.legacy.model.Account

class AuthFailDialogFactory(val activity: BaseSyncActivity, val owner: BaseSyncActivity): Function2<Account, Function0<Unit>, AlertDialog?> {
    override fun invoke(account: Account, restartLambdaCopy: Function0<Unit>): AlertDialog? {
        val accountDialog =  if (account.settings.authFailCount > 0) {

                // Runs before the dialog exists and only when the failure count is positive.
                restartLambdaCopy()
                // This return leaves invoke directly, so accountDialog is only ever assigned the
                // null branch.
                return CustomDialogBuilder(activity).run {
                    // Falls back to the notice text when the account has no display name.
                    title = account.displayName ?: activity.getString(R.string.notice)
                    setRightButtonText(R.string.dialog_button_login)
                    setLeftButtonText(R.string.cancel)
                    setMessage(R.string.error_auth_account_format)
                    this.subMessage = activity.getString(R.string.error_auth_account_sub_format, 2)
                    // The order account, owner, activity matches kind 0's casts of first, second
                    // and third.
                    cancelClickListener = AuthDialogClickListener(account,owner,activity,0)

                    createDefaultDialog()
                }

        }else{
            null
        }
        return accountDialog
    }

}
