/*
 * Rewrites the User-Agent and Referer headers on every outgoing request and logs its URL at
 * verbose level.
 */
package cinnamon.api

import android.util.Log
import app.folder.AppUtils
import app.ui.Logger2
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Replaces the User-Agent and Referer headers of each request.
 */
class UserAgentInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val newUrl = request.url
        val builder = request.newBuilder()
        // Removing before adding leaves exactly one value per header, even if the request already
        // carried some.
        builder.removeHeader("User-Agent")
        builder.addHeader("User-Agent", AppUtils.getUserAgent())
        builder.removeHeader("Referer")
        builder.addHeader(
            "Referer", "mango://")
        Logger2.printLog(
            Log.VERBOSE, "CinnamonAPI", "intercept url:$newUrl"
        )
        return chain.proceed(
            builder.build()
        )
    }
}
