/*
 * Shows a long toast with the same 20-hour cookie-expiry message that shouldRefreshToken logs.
 */
package account.login

import mail.sync4.MailHelper

object CookieExpiredAction : Function0<Unit> {
    override fun invoke() {
        val limit = 20L
        val duration = limit * 60 * 60 * 1000
        val message = "cookie expired " + duration / 1000 / 60 + "m"
        MailHelper.makeLongToast(message).show()
    }
}
