package mail.login

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import login.LoginInterface
import net.daum.android.mail.MailApplication

/**
 * Set-up shared by the login SDK's entry points.
 */
object AppInitializer {
    /**
     * The SDK's background scope: refreshes run on the IO dispatcher, and one failed child does
     * not cancel the others.
     */
    fun createScope(): CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Sets the SDK up for the app's current login phase unless that was done already (as
     * DaumLoginHelper.runWithSdk does).
     */
    fun initialize() {
        if (!MailLoginSdk.initialized) {
            MailLoginSdk.init(MailApplication.getInstance(), LoginInterface.loginHelper.phase)
        }
    }
}
