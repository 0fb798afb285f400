package accountitem

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.ui.DisplayUtils
import app.update.EnvManager
import avatar.ProfileImageBinder
import net.daum.android.mail.R
import net.daum.android.mail.legacy.model.Account
import profile.extract.ProfileExtractRequestModel

/**
 * Account rows of the settings screens (joined from the older settings' createAccountView).
 */
object AccountItemViews {

    /**
     * Adds a row for the account to owner: its profile initial, display name, address and a POP3 or
     * IMAP badge. The row carries the account as its tag and calls listener when tapped. With no
     * default sender set yet, this account becomes the default sender.
     */
    @JvmStatic
    fun addAccountItem(context: Context, owner: ViewGroup, account: Account, listener: View.OnClickListener?) {
        val itemView = LayoutInflater.from(context).inflate(R.layout.setting_account_item_layer, owner, false)
        val profile = itemView.findViewById<TextView>(R.id.profile)
        val displayName = itemView.findViewById<TextView>(R.id.name)
        val displayEmail = itemView.findViewById<TextView>(R.id.address)

        if (EnvManager.getInstance().defaultSendAccountId == 0L) {
            EnvManager.getInstance().setDefaultSendAccountId(account.id)
        }

        ProfileImageBinder.bind(context, ProfileExtractRequestModel(account.email ?: "", account.name, null, false, false), profile)
        displayName.text = account.displayName
        displayEmail.text = account.email

        itemView.setOnClickListener(listener)
        itemView.tag = account

        val pop3Icon = itemView.findViewById<TextView>(R.id.pop3_icon)
        if (account.isIncomingPop3) {
            pop3Icon.text = "POP3"
            pop3Icon.visibility = View.VISIBLE
        } else if (account.isIncomingImap) {
            pop3Icon.text = "IMAP"
            pop3Icon.visibility = View.VISIBLE
        } else {
            pop3Icon.visibility = View.GONE
        }

        DisplayUtils.applyRippleForeground(context, itemView)
        owner.addView(itemView)
    }
}
