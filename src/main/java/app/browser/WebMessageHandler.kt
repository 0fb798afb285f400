/*
 * Loads URLs into a WebView after an auth-state check and a kind-specific URL filter. Before each
 * load, a callback that no longer matches AuthStateHolder's current state posts OkResult(false) to
 * the UI state. The load still goes ahead if the URL passes.
 */
package app.browser

import android.webkit.WebView
import app.login.TimestampedState
import app.login.WebNavigator
import app.login.WebViewNavigator
import app.login.web.AuthStateHolder
import app.mail.util2.MailUtils
import app.account2.LoginUrls

/**
 * Navigator over a WebView. Kind 0 checks URLs with LoginUrls.isHttpUrl, and every other kind with
 * LoginUrls.isLoginFormUrl.
 */
class WebMessageHandler(
    val callback: TimestampedState,
    val viewModel: LoginWebViewModel,
    val webView: WebView,
    val kind: Int
) : WebNavigator {

    override fun loadUrl(url: String?, additionalHttpHeaders: Map<String, String>?) {
        when (kind) {
            0 -> {
                if (callback != AuthStateHolder.stateFlow.value) {
                    MailUtils.updateState(viewModel.uiState, OkResult(false))
                }
                // handleUrl is consulted only when the filter rejects the URL, and an outcome of 1
                // lets the load proceed. The given headers are not forwarded; a fresh
                // WebViewNavigator loads the URL with null headers.
                if (LoginUrls.isHttpUrl(url) || viewModel.handleUrl(webView, url.orEmpty()) == 1) {
                    val navigator = WebViewNavigator(webView)
                    navigator.loadUrl(url, null)
                }
            }
            else -> {
                if (callback != AuthStateHolder.stateFlow.value) {
                    MailUtils.updateState(viewModel.uiState, OkResult(false))
                }
                if (LoginUrls.isLoginFormUrl(url) || viewModel.handleUrl(webView, url.orEmpty()) == 1) {
                    val navigator = WebViewNavigator(webView)
                    navigator.loadUrl(url, null)
                }
            }
        }
    }

    override fun release() {
    }
}
