/*
 * Applies a choice made in an incoming-settings dialog. Index 0 sets delete-from-server (the first
 * option means yes) and shows yes or no. Any other index stores the chosen security type in
 * lowercase and fills in the matching default port.
 */
package account.login

import android.content.DialogInterface
import app.uri.DaumMailUris
import net.daum.android.mail.login.account.setting.AccountManualSettingIncomingActivity

class IncomingSettingDialogListener(private val activity: AccountManualSettingIncomingActivity, private val index: Int) :
    DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (index) {
            0 -> {
                activity.editAccount.isDeleteEmailServer = (which == 0)
                activity.binding.accountManualSettingDeleteEmailServer.setText(activity.getString(if (which == 0) net.daum.android.mail.R.string.yes else net.daum.android.mail.R.string.no))
            }
            else -> {
                val s = activity.securityList[which]
                activity.securityField.setText(s)
                activity.editAccount.incomingSecurity = s.lowercase()

                // Options at position 2 or later take the second port entry; for example, which =
                // 3 gives sslIndex 1. An incomingType of 1 selects IMAP ports, and any other value
                // selects POP3.
                val sslIndex = if (which >= 2) 1 else 0
                if (activity.incomingType == 1) {
                    activity.portField.setText(DaumMailUris.imapPorts[sslIndex].toString())
                } else {
                    activity.portField.setText(DaumMailUris.pop3Ports[sslIndex].toString())
                }
            }
        }
    }
}
