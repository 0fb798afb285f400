package app.filter2

import android.util.LruCache

/**
 * The message bodies already loaded, keyed by the message's body cache key, up to maxSize
 * characters in all; the least recently used bodies leave first.
 */
class BodyCache(maxSize: Int) : LruCache<String, String>(maxSize) {

    override fun sizeOf(key: String, value: String): Int = value.length

    companion object {
        @JvmStatic
        val instance: Lazy<BodyCache> = lazy(CacheLimitProvider)
    }
}
