/*
 * Completion handler that ignores its cause. It destroys the WebView only if the shared flag is
 * still set, then clears the flag, so a later check of the same flag, such as in WebViewDestroyer,
 * skips the destroy.
 */
package app.account2

import android.webkit.WebView
import kotlin.jvm.internal.Ref

class WebViewDestroyCallback(private val shouldDestroy: Ref.BooleanRef, private val webView: WebView) : (Throwable?) -> Unit {

    /////////////////////////////////////////////////////////////////////
    // Override methods

    override fun invoke(cause: Throwable?) {
        if (shouldDestroy.element) {
            webView.destroy()
            shouldDestroy.element = false
        }
    }
}
