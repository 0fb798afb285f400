/*
 * Pooled account connection that counts as available whenever it is not connected; releasing it
 * marks it released.
 */
package connection

import net.daum.android.mail.legacy.model.Account

/**
 * 자원 회수 가능 여부
 */
class ReleasableAccountState(account: Account): PooledConnection(account){
    override fun isAvailable(): Boolean = state != ConnectionState.CONNECTED
    override fun release() {
        state = ConnectionState.RELEASED
    }
}
