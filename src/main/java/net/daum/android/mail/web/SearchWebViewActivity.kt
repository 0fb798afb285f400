/*
 * Requires an account and, when one is present, appends "&userId=" with its user id, which assumes
 * the URL already has a query.
 */
package net.daum.android.mail.web

class SearchWebViewActivity : MailCommonWebViewActivity() {

    override fun resolveUrl(url: String): String {
        val account = account
        return if (account != null) {
            "$url&userId=${account.daumUserId}"
        } else {
            url
        }
    }

    override fun isAccountRequired(): Boolean {
        return true
    }

}
