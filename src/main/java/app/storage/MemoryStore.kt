package app.storage

import android.content.Context
import java.util.concurrent.ConcurrentHashMap

/**
 * A [PreferenceStore] held in memory for the life of the process, in front of the stores on disk.
 * A key that is absent, or was stored as null, reads as null.
 */
class MemoryStore : PreferenceStore {
    private val namespaces = ConcurrentHashMap<String, ConcurrentHashMap<String, Any>>()

    private fun values(namespace: String): ConcurrentHashMap<String, Any> =
        namespaces.getOrPut(namespace) { ConcurrentHashMap() }

    override fun contains(context: Context?, namespace: String, key: String): Boolean = values(namespace).containsKey(key)

    override fun get(context: Context?, namespace: String, key: String, defaultValue: Any?): Any? = values(namespace)[key]

    override fun remove(context: Context?, namespace: String, key: String): Boolean = values(namespace).remove(key) != null

    override fun put(context: Context?, namespace: String, key: String, value: Any?) {
        if (value == null) {
            values(namespace).remove(key)
        } else {
            values(namespace)[key] = value
        }
    }

    override fun clear(context: Context?, namespace: String) {
        namespaces.remove(namespace)
    }
}
