/*
 * Opens the SSO login page, sending the access token as an access-token request header, and
 * suspends until LoginWebViewClient resumes the continuation.
 */
package app.login.web

import android.os.SystemClock
import android.webkit.WebView
import app.login.LoginResult
import mail.login.MailLoginSdk
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Sso 로그인 페이지를 로딩한다.
 */
internal class LoadSsoLoginLambda(
    private val webView: WebView,
    private val accessToken: String,
    private val tokenRefresher: TokenRefresher
) {
    suspend operator fun invoke(
    ): Result<LoginResult> {
        return suspendCancellableCoroutine {
            // The monotonic start time goes to the client, so later waits can measure time from
            // when the load began without being affected by wall-clock changes.
            val startTime = SystemClock.elapsedRealtime()

            webView.webViewClient = LoginWebViewClient(it, tokenRefresher, startTime)

            val ssoUrl =
                "https://${MailLoginSdk.host.host}/weblogin/sso_login.html?token_type=api"

            webView.loadUrl(ssoUrl, mapOf("access-token" to accessToken))
        }
    }

}
