/*
 * Holds the key-to-callbacks map. listenerMap is lateinit and must be assigned before get, as
 * DownloadRegistry's init does.
 */
package app.download

import download.AttachmentCallback
import java.util.concurrent.ConcurrentHashMap

class ListenerMap {
    lateinit var listenerMap: ConcurrentHashMap<String, MutableSet<AttachmentCallback>>

    fun get(key: String): MutableSet<AttachmentCallback>? {
        return listenerMap[key]
    }
}
