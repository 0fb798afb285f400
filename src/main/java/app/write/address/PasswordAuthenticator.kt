package app.write.address

import javax.mail.Authenticator
import javax.mail.PasswordAuthentication

/** Answers the SMTP session's login with the account's user id and password (or token). */
class PasswordAuthenticator(private val userId: String?, private val password: String?) : Authenticator() {

    override fun getPasswordAuthentication(): PasswordAuthentication = PasswordAuthentication(userId, password)
}
