/*
 * Removes the named account through AccountManager.removeAccount and blocks on the returned
 * future. Only a Boolean result counts, so an exception or a non-Boolean result gives false.
 */
package account2

import android.accounts.Account
import app.notify2.MailRepository
import mail.login.MailLoginSdk

class AccountRemover(private val accountId: String) {

    suspend fun remove(): Boolean {
        val context = MailLoginSdk.context
        return runCatching {
            val manager = MailRepository.accountManager(context)
            manager.removeAccount(Account(accountId, "net.daum.android.account"), null, null).result as? Boolean
        }.getOrNull() ?: false
    }
}
