package app.layout2

import net.daum.android.mail.legacy.model.Account

/**
 * Account predicate of the account picker (kind 1, dialog.showAccountPicker). The Daum-cookie
 * debug items pass cookieOnly = true and see only the accounts signed in with a Daum login cookie
 * (app.result.AccountFilter.cinnamonCookie); the other items see every account.
 */
class AccountFilter(private val cookieOnly: Boolean, private val kind: Int) : (Account) -> Boolean {
    override fun invoke(account: Account): Boolean =
        !cookieOnly || app.result.AccountFilter.cinnamonCookie.matches(account)
}
