/*
 * Loads bitmaps only for URLs registered at construction, keeping one ImageHolder per URL. A
 * holder gives its stored bitmap at once, or fetches through the shared image fetcher taken from
 * ImageRequestQueueHolder. Each load wraps the caller in OnceImageCallback, so at most one of
 * success, failure or empty reaches the caller. While a fetch is pending, the caller gets an
 * ImageLoadDisposer through onLoading, and cancelling it ends the load with onEmpty. A request for
 * an unregistered URL fails on the main looper rather than inside the call.
 */
package com.kakao.adfit.image

import android.content.Context
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.kakao.adfit.common.volley.VolleyError
import com.kakao.adfit.fetcher.ImageFetcher
import com.kakao.adfit.network.ImageRequestQueueHolder
import com.kakao.adfit.web.AdLogger
import com.kakao.adfit.web.AdRefreshTimer

internal class ImageLoader private constructor(
    context: Context,
    private val mediaImageUrl: String?,
    private val holders: Map<String, ImageHolder>,
) {

    constructor(context: Context, url: String) : this(
        context,
        mediaImageUrl = null,
        holders = hashMapOf(url to ImageHolder(url))
    )

    /**
     * Null entries are skipped, and a repeated URL keeps only its last holder: listOf("a", null,
     * "a") yields one holder, for "a".
     */
    constructor(context: Context, urls: List<String?>) : this(
        context,
        mediaImageUrl = null,
        holders = HashMap<String, ImageHolder>().apply {
            urls.forEach {
                if (it != null) {
                    put(it, ImageHolder(it))
                }
            }
        }
    )

    private val loader = ImageRequestQueueHolder.get(context).imageFetcher

    fun load(url: String, callback: ImageCallback) {
        val holder = holders[url]
        if (holder != null) {
            holder.load(loader, callback)
        } else {
            // Unknown url: report the failure asynchronously on the main thread
            Handler(Looper.getMainLooper()).post {
                callback.onFailure(url, RuntimeException("Image url is not initialized. [url = $url]"))
            }
        }
    }

    /**
     * Never starts a fetch, so this is null until a load for the URL has produced a bitmap, and
     * also for unregistered URLs.
     */
    fun getBitmap(url: String): Bitmap? {
        val holder = holders[url]
        if (holder != null) {
            return holder.bitmap
        }
        AdLogger.e("Image url is not initialized. [url = $url]")
        return null
    }

    interface ImageCallback {
        fun onSuccess(url: String, image: Bitmap)
        fun onFailure(url: String, e: Exception)
        fun onEmpty(url: String) {}
        fun onLoading(url: String, loadingDisposer: AdRefreshTimer) {}
    }

    class ImageHolder(val url: String) {
        var bitmap: Bitmap? = null

        fun load(loader: ImageFetcher, callback: ImageCallback) {
            // A stored bitmap is reported at once, with no fetch and no onLoading.
            bitmap?.let {
                callback.onSuccess(url, it)
                return
            }
            val once = OnceImageCallback(callback)
            val imageContainer = loader.fetch(
                url,
                object : ImageFetcher.ImageResponseListener {
                    override fun onResponse(response: ImageFetcher.ImageResponse, isImmediate: Boolean) {
                        // A response without a bitmap is ignored, so no callback fires for it.
                        response.bitmap?.let {
                            bitmap = it
                            once.onSuccess(url, it)
                        }
                    }

                    override fun onError(error: VolleyError) {
                        // If an earlier load already stored a bitmap, an error is reported as
                        // success with that bitmap.
                        val cached = bitmap
                        if (cached != null) {
                            once.onSuccess(url, cached)
                        } else {
                            once.onFailure(url, error)
                        }
                    }
                }
            )
            // A disposer is offered only when the returned container has no bitmap yet.
            if (imageContainer.bitmap == null) {
                once.onLoading(
                    url, ImageLoadDisposer(
                        imageContainer,
                        once,
                        this
                    )
                )
            }
        }

        class ImageLoadDisposer(
            private val response: ImageFetcher.ImageResponse,
            private val once: OnceImageCallback,
            private val holder: ImageHolder
        ) : AdRefreshTimer {
            private var canceled = false

            /**
             * Repeat cancels return early. After a terminal callback, the request is still
             * cancelled, but once drops the onEmpty.
             */
            override fun cancel() {
                if (isCanceled) {
                    return
                }
                canceled = true
                response.cancel()
                once.onEmpty(holder.url)
            }

            val isCanceled: Boolean
                get() = canceled
        }
    }

    class OnceImageCallback(callback: ImageCallback) : ImageCallback {

        private val startTime = SystemClock.elapsedRealtime()

        /**
         * Cleared by the first success, failure or empty, so any later terminal call is dropped.
         */
        private var delegate: ImageCallback? = callback

        override fun onEmpty(url: String) {
            delegate?.let {
                delegate = null
                it.onEmpty(url)
            }
        }

        override fun onSuccess(url: String, image: Bitmap) {
            delegate?.let {
                delegate = null
                it.onSuccess(url, image)
            }
        }

        override fun onFailure(url: String, e: Exception) {
            delegate?.let {
                delegate = null
                it.onFailure(url, e)
            }
        }

        /**
         * Does not clear the delegate, so loading may be reported more than once before a terminal
         * call, and never after one.
         */
        override fun onLoading(url: String, loadingDisposer: AdRefreshTimer) {
            delegate?.onLoading(url, loadingDisposer)
        }
    }

    companion object
}
