/*
 * Reports whether a SimpleAccount is stored and still valid. If no account exists for its loginId,
 * the answer is false at once; otherwise the converted model is passed to
 * MailRepository.isAccountValid.
 */
package account2

import app.notify2.MailRepository
import app.login.SimpleAccount
import mail.login.MailLoginSdk

class AccountValidCheck(private val accountSource: SimpleAccount) {

    suspend fun check(): Boolean {
        val context = MailLoginSdk.context
        if (!MailRepository.accountExists(context, accountSource.loginId)) {
            return false
        }
        val candidate = accountSource.toItgModel()
        return MailRepository.isAccountValid(MailLoginSdk.context, candidate)
    }
}
