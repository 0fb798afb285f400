package session

import login2.LoginInterface
import net.daum.mf.login.model.MailLoginAccount

/** The login cookies of a login-SDK account, for requests made for that account. */
object LoginCookieManager {
    /** The account's stored login cookies joined with ";" ("" when none are kept). */
    fun getCookie(account: MailLoginAccount): String = LoginInterface.buildCookieHeader(account)
}
