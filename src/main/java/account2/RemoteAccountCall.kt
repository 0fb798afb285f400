/*
 * Sends a raw binder transaction to the login account service, carrying the interface token and
 * the account name. The int reply is read as a Boolean, where nonzero means true. Remote
 * exceptions are rethrown by readException and reach the caller.
 */
package account2

import android.os.Parcel
import login.ipc.LoginAccountService
import login.ipc.LoginAccountServiceProxy

class RemoteAccountCall(
    private val service: LoginAccountService,
    private val accountName: String
) {

    suspend fun call(): Boolean {
        val proxy = service as LoginAccountServiceProxy
        val data = Parcel.obtain()
        val reply = Parcel.obtain()
        // Direct binder transaction with code 3 on the login account service.
        return try {
            data.writeInterfaceToken("net.daum.android.login.host.ILoginAccountService")
            data.writeString(accountName)
            proxy.remote.transact(3, data, reply, 0)
            reply.readException()
            reply.readInt() != 0
        } finally {
            reply.recycle()
            data.recycle()
        }
    }
}
