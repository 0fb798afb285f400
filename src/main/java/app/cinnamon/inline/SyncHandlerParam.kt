/*
 * Pairs a sync request Bundle with an optional callback, and parses the Bundle into a SyncEvent
 * once, at construction.
 */
package app.cinnamon.inline

import android.os.Bundle
import app.sync.MessageCallback
import app.sync.request.SyncEvent

class SyncHandlerParam(@JvmField val param: Bundle, @JvmField var listener: MessageCallback?) {
    @JvmField
    val info = SyncEvent(param)

    /**
     * Joins sync type, account, folder type and folder id with dashes, so A, 5, B, 9 gives
     * "A-5-B-9". The listener plays no part in the key.
     */
    fun buildKey(): String {
        return with(info) {
            "$syncType-$accountId-$folderType-$folderId"
        }
    }

    /**
     * Equality and hashCode use only the Bundle and the listener, and a null listener hashes to 0.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SyncHandlerParam) return false

        if (param != other.param) return false
        if (listener != other.listener) return false

        return true
    }

    override fun hashCode(): Int {
        var result = param.hashCode()
        result = 31 * result + (listener?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "SyncHandlerParam(param=$param, listener=$listener)"
    }
}
