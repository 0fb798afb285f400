package app.image

import profile.extract.ProfileExtractRequestModel
import profile.extract.ProfileExtractResponseModel
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors

internal class ImageLoader {

    companion object {
        /**
         * Built once on first access under a lock, using CacheClearer in mode 1 as the factory.
         */
        @JvmField
        val imageLoaderLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED, CacheClearer.IMAGE_LOADER_FACTORY)
        val EMPTY_KEY = ProfileExtractResponseModel("", "")
        /**
         * Shared by every loader and by BitmapTarget.
         */
        @JvmField
        val memoryCache = LruEntryCache(50)
    }

    /**
     * At most two requests run at once, and the rest queue.
     */
    private val executor = Executors.newFixedThreadPool(2)
    @JvmField
    val requestCache = ConcurrentHashMap<ProfileExtractRequestModel, ProfileExtractResponseModel>()

    private val loaders: List<CacheEntryStore> =
        listOf(LocalAddressProfileUrlExtractor(), GmailProfileUrlExtractor(), FaviconMatcher())

    /**
     * A request already in requestCache is answered synchronously on the caller's thread. Any
     * other request runs on the pool.
     */
    fun load(request: ProfileExtractRequestModel, callback: (ProfileExtractResponseModel?) -> Unit) {
        val cached = requestCache[request]
        if (cached != null) {
            // A cached entry with an empty url is reported as no result
            val isEmpty = cached.url.length == 0
            callback.invoke(if (isEmpty) null else cached)
            return
        }
        val task = Runnable {
            // The first loader that takes the request and finds a url answers it; with none, and no
            // loader failing, the empty entry is cached, so the request is answered with no result
            // from then on. A loader that throws is skipped and the next one is tried.
            var failed = false
            val response = loaders.firstNotNullOfOrNull { loader ->
                try {
                    if (loader.accepts(request)) loader.extractUrl(request) else null
                } catch (e: Exception) {
                    failed = true
                    null
                }
            }
            if (response != null || !failed) requestCache[request] = response ?: EMPTY_KEY
            callback.invoke(response)
        }
        executor.execute(task)
    }
}
