/*
 * Keeps a per-account list of pooled IMAP or POP3 connections and hands them out, reusing idle
 * ones, creating new ones up to a per-account limit and releasing old ones to make room. Every
 * list access goes through getConnections and is guarded by the account's read/write lock from
 * AbstractSyncManager.getLock, and changes take the write lock. getConnection first drops expired
 * idle entries and RELEASED entries, then reuses or creates a connection. Connections remove
 * themselves from the list in release(), and cleanupReleased sweeps any RELEASED entries that
 * remain.
 */
package connection

import android.util.Log
import app.folder.AppExecutor
import app.pop3.Pop3Client
import app.ui.Logger2
import app.update.EnvManager
import imap.ImapClientFactory
import javax.mail.AuthenticationFailedException
import mail.sync3.AbstractSyncManager
import net.daum.android.mail.MailApplication
import net.daum.android.mail.legacy.model.Account
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap
import kotlin.concurrent.read
import kotlin.concurrent.write

object ConnectionInstancePool {
    const val TAG = "ConnectionInstancePool"

    /**
     * List entries are removed, but the shown code never removes an account's key, so an emptied
     * list stays mapped.
     */
    val pool = ConcurrentHashMap<Account, MutableList<PooledConnection>>()

    /**
     * Frees one connection to make room. With connections last used at 100, 200 (not cleanable)
     * and 300, the one at 100 is released. If both 200 and 300 are not cleanable, 200 is released.
     */
    fun cleanupOldest(account: Account) {
        var instance: PooledConnection? = null
        var force = false

        // The least recently used cleanable connection is picked under the read lock; it is
        // released only later, under the write lock, where the pick is made again.
        AbstractSyncManager.getLock(account).read {
            instance = getConnections(account).filter { it.cleanable }.minByOrNull { it.lastUsed }
            if (instance == null) {
                // No cleanable connection left, so the oldest one is released anyway
                force = true
                instance = getConnections(account).minByOrNull { it.lastUsed }
            }
            // ReleaseNoticeToast is posted to the main thread only when a connection was found and
            // the hidden show-original setting is on, and force tells it that no cleanable
            // connection existed.
            if (instance != null && EnvManager.getInstance().isHiddenShowOriginalMessage()) {
                AppExecutor.runOnMain(ReleaseNoticeToast(force, account))
            }

            Logger2.printLog(
                Log.VERBOSE,
                TAG,
                "[ConnectionPool] cleanupOldest force=$force instance= $instance"
            )
        }

        AbstractSyncManager.getLock(account).write {
            // Between the two locks another thread may have taken, released or changed the picked
            // connection, so the same pick is made again here and that one is released.
            // release() also removes the connection from the pool; cleanupReleased then drops any
            // other RELEASED entries.
            instance = getConnections(account).filter { it.cleanable }.minByOrNull { it.lastUsed } ?: getConnections(account).minByOrNull { it.lastUsed }
            // On an empty list nothing is released, but cleanupReleased still runs.
            instance?.release()
            cleanupReleased(account)
        }
    }

    /**
     * Matches are collected before any removal so the list is not changed while it is being
     * filtered. The dump runs after the lock is left.
     */
    fun cleanupReleased(account: Account) {
        Logger2.printLog(
            Log.VERBOSE,
            TAG,
            "[ConnectionPool] cleanupReleased"
        )
        AbstractSyncManager.getLock(account).write {
            val released = getConnections(account).filter { it.state == ConnectionState.RELEASED }
            for (item in released) {
                getConnections(account).remove(item)
            }
        }
        dumpPool(account)
    }

    fun createConnection(account: Account): PooledConnection {
        return if (account.isIncomingPop3) {
            val client = Pop3Client(account)
            val connection = Pop3Connection(account)
            connection.client = client
            Logger2.printLog(
                Log.INFO,
                TAG,
                "[ConnectionPool] create POP3 client account:${connection}"
            )
            connection
        } else {
            val client = ImapClientFactory.createImapClient(
                account,
                10000,
                55000,
            )
            val connection = ImapConnection(account)
            connection.client = client
            Logger2.printLog(
                Log.INFO,
                TAG,
                "[ConnectionPool] create IMAP client account:${connection}"
            )
            connection
        }
    }

    /**
     * Stale connections are cleaned before the failed-login check, so that cleanup happens even
     * when the method throws.
     */
    fun getConnection(account: Account, cleanable: Boolean): PooledConnection {
        Logger2.printLog(Log.VERBOSE, TAG, "[ConnectionPool] cleanupIdle")

        AbstractSyncManager.getLock(account).write {
            // An entry whose state changed after this filter is skipped by releaseIfIdle but is
            // still removed from the list by the second loop.
            val expired = getConnections(account).filter { it.state == ConnectionState.IDLE && it.isExpired() }
            for (item in expired) {
                item.releaseIfIdle(expireCheck = true)
            }
            for (item in expired) {
                getConnections(account).remove(item)
            }
        }
        cleanupReleased(account)

        if (account.isManyAuthenticationFailed()) {
            throw AuthenticationFailedException("create Imap or Pop3 instance fail auth fail count over  4")
        }

        val instance: PooledConnection = AbstractSyncManager.getLock(account).read {
            // Among connections that are not CONNECTED, the one with the largest lastUsed is
            // reused, so the most recently used idle connection comes back first.
            val instance = getConnections(account).filter { it.isAvailable() }.maxByOrNull { it.lastUsed }
            if (instance != null) {
                Logger2.printLog(
                    Log.INFO,
                    TAG,
                    "[ConnectionPool] getInstance $instance cleanable=$cleanable"
                )
                return@read instance
            }

            // Upper limit of pooled connections, depending on the account type
            val max = (if (account.isGmail) {
                4
            } else {
                5
            }).let {
                if (account.settings.isUseImapIdle) {
                    it - 1
                } else {
                    it
                }
            }.let {
                if (account.isDaumImap) {
                    it + 2
                } else {
                    it
                }
            }.let {
                if (account.isIncomingPop3) {
                    2
                } else {
                    it
                }
            }

            Logger2.printLog(
                Log.VERBOSE,
                TAG,
                "[ConnectionPool] max=$max"
            )

            // With max 3 and three pooled connections, one is released first, so the list holds
            // three again after the add.
            if (getConnections(account).size >= max) {
                cleanupOldest(account)
            }
            val created = AbstractSyncManager.getLock(account).write {
                createConnection(account).also {
                    getConnections(account).add(it)
                }
            }
            Logger2.printLog(
                Log.DEBUG,
                TAG,
                "[ConnectionPool] create Instance $created cleanable=$cleanable"
            )
            return@read created
        }
        // The caller's flag overwrites a reused connection's old value, and it decides whether
        // cleanupOldest may prefer this connection later.
        instance.cleanable = cleanable
        return instance
    }

    /**
     * getOrPut creates an empty list on first use, so callers always get a list. In debug builds
     * the caller is logged if the key maps to no value.
     */
    fun getConnections(account: Account): MutableList<PooledConnection> {
        if (MailApplication.debugForceLog && pool.containsKey(account) && pool[account] == null) {
            Logger2.printLog(Log.VERBOSE, TAG, "[ConnectionPool] wrong clean.")
            Logger2.logCaller()
        }

        return pool.getOrPut(account) { mutableListOf() }
    }

    /**
     * Debug-only. The account is held weakly so the queued task does not keep it reachable, and
     * the fixed throttle key limits how often the dump runs.
     */
    fun dumpPool(account: Account) {
        if (MailApplication.debugForceLog) {
            val reference = WeakReference(account)
            AppExecutor.executeUnlessThrottled("print_connection_pool_list", 500L) {
                // Prints the pool only while the account is still referenced
                reference.get()?.let { target ->
                    AbstractSyncManager.getLock(target).read {
                        for (item in getConnections(target)) {
                            Logger2.printLog(Log.VERBOSE, TAG, "[ConnectionPool] $item")
                        }
                    }
                }
            }
        }
    }

    /**
     * Removing an entry that is already gone leaves the list unchanged, so the repeated removals
     * from release() and releaseIfIdle do no harm.
     */
    fun removeConnection(account: Account, item: PooledConnection) {
        AbstractSyncManager.getLock(account).write {
            getConnections(account).remove(item)
        }
    }

    /**
     * IMAP connections are copied under the read lock and reconnected after the lock is left. POP3
     * connections are skipped.
     */
    fun refreshClients(account: Account) {
        val connections = AbstractSyncManager.getLock(account).read {
            getConnections(account).filterIsInstance<ImapConnection>().toList()
        }
        for (item in connections) {
            Logger2.printLog(
                Log.VERBOSE,
                TAG,
                "[ConnectionPool] update  $item"
            )
            item.reconnect()
        }
    }
}
