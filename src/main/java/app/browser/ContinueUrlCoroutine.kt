/*
 * Runs the logout the user confirms in the logout alert. It shows loading, wipes the stored login,
 * then ends loading with a CancelResult and follows the logout URL's continue target. The state
 * change uses a compare-and-set retry loop on the view model's flow. Navigation runs only after
 * that change, and it reuses the view model's handleUrl to decide whether the WebView should load
 * the target.
 */
package app.browser

import android.net.Uri
import android.webkit.WebView
import app.account2.LoginUrls
import app.login.WebViewNavigator
import app.mail.util2.MailUtils
import account2.ClearAccountLambda
import app.login.StoppedState
import app.login.web.AuthStateHolder
import com.kakao.sdk.auth.TokenManagerProvider

class ContinueUrlCoroutine(
    private val viewModel: LoginWebViewModel,
    private val url: String,
    private val webView: WebView,
) {
    suspend operator fun invoke() {
        MailUtils.updateStateFlag(viewModel.uiState, loadingState = true)
        // The login is reset as on a logout: the stored account, the SDK token and the state.
        ClearAccountLambda().invoke()
        TokenManagerProvider.instance.manager.clear()
        AuthStateHolder.resetState(StoppedState.instance)
        // Retries until compareAndSet succeeds, so a concurrent update to other fields of the
        // state is not overwritten.
        while (true) {
            val current = viewModel.uiState.value
            val updated = current.copy(isLoading = false, result = CancelResult())
            val compareAndSet = viewModel.uiState.compareAndSet(current, updated)
            if (compareAndSet) {
                break
            }
        }
        handleContinueUrl()
    }

    private suspend fun handleContinueUrl() {
        val uri = Uri.parse(url)
        // The continue parameter wins and url is the fallback, so a query of only "?url=A" gives
        // A.
        var continueUrl = uri.getQueryParameter("continue")
        if (continueUrl == null) {
            continueUrl = uri.getQueryParameter("url")
        }

        var shouldHandle = false
        // When handleUrl's logout alert creates this, url is itself a logout URL, so its target
        // loads directly. Any other URL loads only when handleUrl answers 1, its code for letting
        // the WebView load the page. A missing target is passed to it as an empty string.
        if (LoginUrls.isLogoutUrl(url)) {
            shouldHandle = true
        } else {
            val handleResult = viewModel.handleUrl(webView, continueUrl ?: "")
            if (handleResult == 1) {
                shouldHandle = true
            }
        }
        if (shouldHandle) {
            WebViewNavigator(webView).loadUrl(continueUrl, null)
        }
    }
}
