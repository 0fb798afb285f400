/*
 * Loads a path in the WebNavigator with a Referer header only when referer use is on, an access
 * token can be fetched and a trial is active; otherwise it calls onFailure. The token fetch runs
 * first and short-circuits the trial check.
 */
package app.account2

import android.net.Uri
import android.os.SystemClock
import app.auth.session.AuthTokenResolver
import app.login.WebNavigator

class ReferrerLoader(private val useReferer: Boolean, private val url: String, private val pageLoader: WebNavigator, private val path: String, private val onFailure: () -> Unit) {

    /////////////////////////////////////////////////////////////////////
    // Methods

    suspend fun load() {
        when {
            !useReferer -> onFailure()
            AuthTokenResolver.fetchAccessToken().isSuccess && TrialStatusChecker.isTrialActive() -> {
                pageLoader.loadUrl(path, mutableMapOf("Referer" to Uri.parse(url).run { scheme + "://" + host }).also {
                    TrialStatusChecker.cache[url] = SystemClock.elapsedRealtime()
                })
            }
            else -> onFailure()
        }
    }
}
