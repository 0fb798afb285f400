/*
 * Wraps one IMAP client as a pooled connection whose state moves between IDLE, CONNECTED and
 * RELEASED: acquire marks it in use, free returns it to IDLE, and release or reconnect hand the
 * current client to a ReleaseTask on a shared pool thread. State changes run under the object's
 * monitor.
 */
package connection

import android.util.Log
import app.ui.Logger2
import app.view.animation.maskEmail
import app.imap.ImapFolderClient
import app.executor.ThreadPools
import imap.ImapClientFactory
import net.daum.android.mail.legacy.model.Account

class ImapConnection(account: Account) : PooledConnection(account) {
    lateinit var client: ImapFolderClient

    @Synchronized
    override fun isAvailable(): Boolean {
        return state != ConnectionState.CONNECTED
    }

    /**
     * The entry leaves the pool list first, and the client is closed later on a pool thread.
     */
    override fun release() = synchronized(this) {
        ConnectionInstancePool.removeConnection(account, this)
        Logger2.printLog(Log.VERBOSE, ConnectionInstancePool.TAG, "[ConnectionPool] imap release $this")
        ThreadPools.commonPool.execute(ReleaseTask(this, 0))
        state = ConnectionState.RELEASED
        ConnectionInstancePool.dumpPool(account)
    }

    @Synchronized
    fun free() {
        Logger2.printLog(Log.VERBOSE, ConnectionInstancePool.TAG, "[ConnectionPool] imap free  $this")
        state = ConnectionState.IDLE
        ConnectionInstancePool.dumpPool(account)
    }

    @Synchronized
    fun acquire(): ImapFolderClient {
        val client = client
        lastUsed = System.currentTimeMillis()
        state = ConnectionState.CONNECTED
        return client
    }

    @Synchronized
    fun reconnect() {
        // ReleaseTask copies the client when it is built, so it must be created before the field
        // is replaced. It then closes the old client while the new one is used.
        ThreadPools.commonPool.execute(ReleaseTask(this, 1))
        this.client = ImapClientFactory.createImapClient(
            account,
            10000,
            55000,
        )
        state = ConnectionState.IDLE
    }

    override fun toString(): String {
        return "imap client ${account.displayName.maskEmail()} status=\$${
            if (state == ConnectionState.IDLE && isExpired()) "Expired" else state
        } client=$client"
    }
}
