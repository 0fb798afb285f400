/*
 * Converts the SimpleAccount with toItgModel before switching context, then runs AccountValidator
 * against the given service on Dispatchers.IO through MailUtils.withContextCompat and returns its
 * result.
 */
package account2

import app.login.SimpleAccount
import app.mail.util2.MailUtils
import login.ipc.LoginAccountService
import kotlinx.coroutines.Dispatchers

class ValidateAccountSuspend(private val accountSource: SimpleAccount) {

    suspend operator fun invoke(serviceClient: LoginAccountService): Boolean {
        val accountInfo = accountSource.toItgModel()
        return MailUtils.withContextCompat(Dispatchers.IO) {
            AccountValidator(serviceClient, accountInfo).validate()
        }
    }
}
