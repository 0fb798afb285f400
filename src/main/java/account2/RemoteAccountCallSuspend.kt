/*
 * Runs RemoteAccountCall for the stored account name inside MailUtils.withContextCompat on
 * Dispatchers.IO, which keeps the blocking binder call on an IO dispatcher.
 */
package account2

import app.mail.util2.MailUtils
import login.ipc.LoginAccountService
import kotlinx.coroutines.Dispatchers

class RemoteAccountCallSuspend(private val accountName: String) {

    suspend operator fun invoke(serviceClient: LoginAccountService): Boolean {
        return MailUtils.withContextCompat(Dispatchers.IO) {
            RemoteAccountCall(serviceClient, accountName).call()
        }
    }
}
