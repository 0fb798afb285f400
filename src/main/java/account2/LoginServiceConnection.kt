package account2

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder
import kotlinx.coroutines.CancellableContinuation
import login.ipc.LoginAccountService
import login.ipc.LoginAccountServiceProxy
import kotlin.coroutines.resume

/**
 * The connection BindLoginServiceAction binds the login host's account service with. The waiting
 * caller is resumed once: with the service (a binder proxy) and this connection when it connects,
 * or with (null, null) when the service goes away first.
 */
class LoginServiceConnection(
    private val continuation: CancellableContinuation<Pair<LoginAccountService?, ServiceConnection?>>
) : ServiceConnection {

    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
        if (continuation.isActive) {
            val proxy = service?.let { binder -> LoginAccountServiceProxy().apply { remote = binder } }
            continuation.resume(Pair(proxy, this))
        }
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        if (continuation.isActive) {
            continuation.resume(Pair(null, null))
        }
    }
}
