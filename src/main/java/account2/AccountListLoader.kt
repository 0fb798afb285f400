/*
 * Loads every account model from MailRepository with the SDK context and maps each one through
 * toAccountInfo into a list of SimpleAccount.
 */
package account2

import app.login.SimpleAccount
import app.notify2.MailRepository
import mail.login.MailLoginSdk

class AccountListLoader {

    suspend fun load(): List<SimpleAccount> {
        val context = MailLoginSdk.context
        return MailRepository.loadAccountModels(context).map { it.toAccountInfo() }
    }
}
