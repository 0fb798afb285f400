/*
 * Asks MailRepository whether an account with the given name exists, using the SDK context.
 */
package account2

import app.notify2.MailRepository
import mail.login.MailLoginSdk

class AccountExistsCheck(private val accountName: String) {

    suspend fun exists(): Boolean {
        val context = MailLoginSdk.context
        return MailRepository.accountExists(context, accountName)
    }
}
