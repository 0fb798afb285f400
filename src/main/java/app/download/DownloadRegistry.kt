/*
 * Process-wide registry mapping download keys, an attachment key or a URL, to callback sets, plus
 * running requests by unique key. CallbackDispatcher reads both.
 */
package app.download

import download.AttachmentCallback
import download.DownloadRequest
import java.util.concurrent.ConcurrentHashMap

object DownloadRegistry {
    val callbacksByKey = ConcurrentHashMap<String, DownloadRequest>()

    val registry = ListenerMap()
    init {
        // ListenerMap leaves listenerMap lateinit, so this init must run before any lookup.
        registry.listenerMap = ConcurrentHashMap()
    }

    fun register(key: String, callback: AttachmentCallback) {
        with(registry.listenerMap) {
            // Adding a callback already in the set changes nothing.
            this[key]?.add(callback) ?: run {
                this[key] = mutableSetOf(callback)
            }
        }
    }

    fun unregister(key: String, callback: AttachmentCallback) {
        registry.listenerMap[key]?.remove(callback)
    }

    /**
     * Removes the callback from every set, then drops keys left with empty sets.
     */
    fun unregisterAll(callback: AttachmentCallback) {
        with(registry.listenerMap) {
            values.forEach {
                it.remove(callback)
            }
            this.filter {
                it.value.isEmpty()
            }.forEach {
                this.remove(it.key)
            }
        }
    }
}
