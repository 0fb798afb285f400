/*
 * Waits one second, then destroys the WebView only if the shared flag is still set, and clears it.
 * Clearing the flag elsewhere during the wait, for example in WebViewDestroyCallback, cancels the
 * destroy.
 */
package app.account2

import kotlinx.coroutines.delay
import android.webkit.WebView
import kotlin.jvm.internal.Ref

class WebViewDestroyer(private val shouldDestroy: Ref.BooleanRef, private val webView: WebView) {

    /////////////////////////////////////////////////////////////////////
    // Methods

    suspend fun destroyIfRequested() {
        delay(1000L)
        if (shouldDestroy.element) {
            webView.destroy()
            shouldDestroy.element = false
        }
    }
}
