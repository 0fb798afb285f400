/*
 * Loads the pending URL into the WebView if one is present, then clears the action in uiState so
 * that the same URL is not loaded again.
 */
package app.browser

import kotlinx.coroutines.flow.update
import net.daum.mf.login.ui.browser.BrowserActivity

internal class LoadUrlHandler(
    private val action: UrlHolder?,
    private val activity: BrowserActivity
) {
    fun handle() {
        if (action is UrlHolder) {
            activity.webView?.loadUrl(action.url)
        }
        val uiState = activity.viewModel.uiState
        uiState.update { it.copy(action = null) }
    }
}
