/*
 * Wraps one POP3 client as a pooled connection. acquire marks it CONNECTED and stamps lastUsed,
 * and release takes it out of the pool and closes the client on a pool thread.
 */
package connection

import android.util.Log
import app.executor.ThreadPools
import app.pop3.Pop3Client
import app.ui.Logger2
import app.view.animation.maskEmail
import net.daum.android.mail.legacy.model.Account

class Pop3Connection(account: Account) : PooledConnection(account) {
    lateinit var client: Pop3Client

    @Synchronized
    override fun isAvailable(): Boolean {
        return state != ConnectionState.CONNECTED
    }

    override fun release() = synchronized(this) {
        ConnectionInstancePool.removeConnection(account, this)
        Logger2.printLog(
            Log.VERBOSE,
            ConnectionInstancePool.TAG,
            "[ConnectionPool] pop release $this"
        )
        // The client is released on ThreadPools.commonPool, so this release does not wait for it.
        ThreadPools.commonPool.execute { client.release() }
        state = ConnectionState.RELEASED
        ConnectionInstancePool.dumpPool(account)
    }

    @Synchronized
    fun acquire(): Pop3Client {
        val client = client
        lastUsed = System.currentTimeMillis()
        state = ConnectionState.CONNECTED
        return client
    }

    /**
     * An IDLE connection past five minutes is shown as Expired, which is the text the pool logs
     * when dumping.
     */
    override fun toString(): String {
        return "pop3 client ${account.displayName.maskEmail()} status=${
            if (state == ConnectionState.IDLE && isExpired()) "Expired" else state
        } client=$client"
    }
}
