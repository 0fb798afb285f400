/*
 * Rewrites each request passing through this OkHttp interceptor so its User-Agent and Referer
 * headers come from ApiWrapper, logs the URL at verbose level, and passes the rebuilt request down
 * the chain.
 */
package net.daum.android.mail.command.cinnamon.api

import android.util.Log
import okhttp3.Interceptor
import okhttp3.Response

import app.ui.Logger2

class NetworkInterception: Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val builder = request.newBuilder().apply {
            removeHeader("User-Agent")
            addHeader("User-Agent", ApiWrapper.getUserAgent())
            removeHeader("Referer")
            addHeader("Referer", ApiWrapper.getReferer())
        }
        Logger2.printLog(Log.VERBOSE, "CinnamonAPI", "intercept url:${request.url}")
        return chain.proceed(builder.build())
    }
}
