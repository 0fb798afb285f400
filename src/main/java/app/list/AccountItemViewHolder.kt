/*
 * Binds one row of the account settings list with a profile image, a title, the email address and
 * a protocol badge. The profile image comes from the account's email and name. The account is read
 * from AccountListAdapter at the position that ViewHolderAdapter sets before calling bind.
 */
package app.list

import android.annotation.SuppressLint
import android.view.View
import android.widget.TextView
import app.ui.Logger2
import app.ui.DisplayUtils
import app.ui.model.NotModifiedException
import app.view.getViewString
import auth.token.TokenType
import net.daum.android.mail.R
import net.daum.android.mail.legacy.model.Account
import avatar.ProfileImageBinder
import profile.extract.ProfileExtractRequestModel
import app.ui.LogHelper

class AccountItemViewHolder(private val adapter: AccountListAdapter, root: View) : ViewHolder(root) {
    private val name = root.findViewById<TextView>(R.id.name)
    private val address = root.findViewById<TextView>(R.id.address)
    private val profile = root.findViewById<TextView>(R.id.profile)
    private val pop3Icon = root.findViewById<TextView>(R.id.pop3_icon)

    @SuppressLint("SetTextI18n")
    override fun bind() {
        val account = adapter.getItem(position) as Account
        val context = root.context
        // A null email is passed as an empty string, so the profile binder always gets a non-null
        // address.
        ProfileImageBinder.bind(context, ProfileExtractRequestModel(account.email ?: "", account.name, null, false, false), profile)
        // The title shows the account name when the display name just repeats the email, and the
        // display name otherwise. Any exception is logged and, like a null result, leaves an empty
        // title.
        name.text = try {
            if (account.email == account.displayName) account.name else account.displayName
        } catch (e: Throwable) {
            if (e is NotModifiedException) {
                LogHelper.logWithPrefix("tryOrNull ", e.localizedMessage, "extension")
            } else {
                Logger2.error("extension", "tryOrNull", e)
            }
            null
        } ?: ""
        address.text = account.email
        // Only the first matching case shows a badge: POP3 wins over IMAP, and the cookie-token
        // account gets a localized label. The else branch hides and clears the label so that a
        // recycled row does not keep a badge from another account.
        when {
            account.isIncomingPop3 -> {
                pop3Icon.visibility = View.VISIBLE
                pop3Icon.text = "POP3"
            }
            account.isIncomingImap -> {
                pop3Icon.visibility = View.VISIBLE
                pop3Icon.text = "IMAP"
            }
            account.accountType == TokenType.DAUM_COOKIE -> {
                pop3Icon.visibility = View.VISIBLE
                pop3Icon.text = getViewString(R.string.will_integrating, pop3Icon)
            }
            else -> {
                pop3Icon.visibility = View.GONE
                pop3Icon.text = ""
            }
        }
        DisplayUtils.applyRippleForeground(root.context, root)
    }
}
