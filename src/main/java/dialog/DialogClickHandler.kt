/*
 * Click listener whose behaviour is chosen by the integer type fixed at construction. Type 0
 * closes the dialog only on the negative button. Type 3 never closes it. Types 1, 2 and 4 to 7
 * close it on any button.
 */
package dialog

import android.content.DialogInterface
import net.daum.android.mail.login.account.setting.AccountAutoSettingActivity
import net.daum.android.mail.login.account.setting.AccountManualSettingIncomingActivity
import net.daum.android.mail.login.account.setting.AccountManualSettingOutgoingActivity
import app.account.actions.SettingsAdapter

class DialogClickHandler(val type: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        // A type outside 0..7 matches no branch, so the click leaves the dialog as it is. All
        // dismissals go through dismissInterfaceQuietly rather than dialog.dismiss().
        when (type) {
            // Type 0 closes only on the negative button
            // and leaves the dialog open for the others.
            0 -> if (which == DialogInterface.BUTTON_NEGATIVE) dialog.dismissInterfaceQuietly()
            1 -> dialog.dismissInterfaceQuietly()
            2 -> dialog.dismissInterfaceQuietly()
            3 -> AccountAutoSettingActivity.DEFAULT_FLAG
            4 -> {
                AccountAutoSettingActivity.DEFAULT_FLAG
                dialog.dismissInterfaceQuietly()
            }
            5 -> {
                AccountManualSettingIncomingActivity.DEFAULT_VALUE
                dialog.dismissInterfaceQuietly()
            }
            6 -> {
                dialog.dismissInterfaceQuietly()
            }
            7 -> {
                SettingsAdapter.ITEM_TYPE_DEFAULT
                dialog.dismissInterfaceQuietly()
            }
        }
    }
}
