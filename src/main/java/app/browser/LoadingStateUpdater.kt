/*
 * Applies the loading flag to the browser screen. While loading, the WebView container is hidden
 * and the progress view is shown; otherwise the reverse. The back callback is enabled while
 * loading or whenever the WebView can go back. With no WebView and no loading in progress, it is
 * disabled, so back presses fall through to default handling.
 */
package app.browser

import android.view.View
import net.daum.mf.login.ui.browser.BrowserActivity

internal class LoadingStateUpdater(
    private val isLoading: Boolean,
    private val activity: BrowserActivity
) {
    fun update() {
        // While loading, the back callback stays enabled to intercept back presses.
        val enableBack = if (isLoading) {
            true
        } else {
            val web = activity.webView
            if (web != null) {
                if (web.canGoBack()) true else false
            } else {
                false
            }
        }
        activity.backCallback.isEnabled = enableBack
        val downloadContainer = activity.binding.webViewContainer
        if (isLoading) {
            downloadContainer.visibility = View.GONE
        } else {
            downloadContainer.visibility = View.VISIBLE
        }
        val progress = activity.binding.loading
        if (isLoading) {
            progress.visibility = View.VISIBLE
        } else {
            progress.visibility = View.GONE
        }
    }
}
