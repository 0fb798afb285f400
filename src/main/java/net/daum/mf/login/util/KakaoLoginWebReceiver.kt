/*
 * Ignores the result code and data and branches only on TrialStatusChecker.isTrialActive(). When
 * it is true, it records url in the shared cache with the elapsed-realtime clock and loads
 * redirectUrl with a Referer of url's scheme and host. Otherwise it clears the whole cache and
 * releases the navigator.
 */
package net.daum.mf.login.util

import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.ResultReceiver
import android.os.SystemClock
import app.account2.TrialStatusChecker
import app.login.WebNavigator

internal class KakaoLoginWebReceiver(
    private val url: String,
    private val webCallback: WebNavigator,
    private val redirectUrl: String,
    handler: Handler?
) : ResultReceiver(handler) {

    override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
        if (TrialStatusChecker.isTrialActive()) {
            TrialStatusChecker.cache[url] = SystemClock.elapsedRealtime()
            val uri = Uri.parse(url)
            val headers = mutableMapOf(
                "Referer" to "${uri.scheme}://${uri.host}"
            )
            webCallback.loadUrl(redirectUrl, headers)
        } else {
            TrialStatusChecker.cache.clear()
            webCallback.release()
        }
    }
}
