/*
 * Base for pooled connections, holding the account, last-use time, cleanable flag and state that
 * the pool reads when choosing, expiring and releasing connections.
 */
package connection

import android.util.Log
import app.ui.Logger2
import net.daum.android.mail.legacy.model.Account
import java.util.concurrent.locks.ReentrantReadWriteLock

abstract class PooledConnection(
    val account: Account
) {
    private val rwLock = ReentrantReadWriteLock()
    /**
     * Starts at creation, so a new connection is not expired until five minutes pass.
     */
    var lastUsed: Long = System.currentTimeMillis()
    var cleanable = true
    var state: ConnectionState = ConnectionState.IDLE
    abstract fun isAvailable(): Boolean

    // A connection counts as expired after five minutes without use
    fun isExpired(): Boolean {
        return System.currentTimeMillis() - lastUsed > 300000L
    }

    abstract fun release()

    @Synchronized
    fun releaseIfIdle(expireCheck: Boolean) {
        if (state == ConnectionState.IDLE && (!expireCheck || isExpired())) {
            Logger2.printLog(
                Log.VERBOSE,
                ConnectionInstancePool.TAG,
                "[ConnectionPool] releaseIfIdle $this"
            )
            release()
            ConnectionInstancePool.removeConnection(account, this)
        }
    }
}
