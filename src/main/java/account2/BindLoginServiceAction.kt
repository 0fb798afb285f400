/*
 * Binds to the external login account service and suspends until the service and its
 * ServiceConnection are reported. The continuation is handed to LoginServiceConnection. When
 * bindService returns false, the call resumes at once with two nulls, which the caller must
 * handle.
 */
package account2

import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import kotlinx.coroutines.suspendCancellableCoroutine
import login.ipc.LoginAccountService
import kotlin.coroutines.resume

class BindLoginServiceAction(private val context: Context) {

    suspend fun bind(): Pair<LoginAccountService?, ServiceConnection?> = suspendCancellableCoroutine { cont ->
        val connection = LoginServiceConnection(cont)
        val intent = Intent("net.daum.android.login.service.START").apply {
            // This flag lets the intent reach the target package even while that package is in the
            // stopped state.
            addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES)
            // An explicit component is set because the platform rejects bindService with an
            // implicit intent.
            setClassName("net.daum.android.daum", "net.daum.android.daum.accountmanage.LoginAccountService")
        }
        // When binding is refused, the connection never reports back, so resume here.
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            cont.resume(Pair(null, null))
        }
    }
}
