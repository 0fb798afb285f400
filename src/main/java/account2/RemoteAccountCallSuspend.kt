package account2

import app.mail.util2.MailUtils
import login.ipc.LoginAccountService
import app.mail.util2.t0_2

class RemoteAccountCallSuspend(private val accountName: String) {

    suspend operator fun invoke(serviceClient: LoginAccountService): Boolean {
        // The synchronous binder transaction runs inside withContextCompat, not in the caller's
        // context.
        return MailUtils.withContextCompat(t0_2.b) {
            RemoteAccountCall(serviceClient, accountName).call()
        }
    }
}
