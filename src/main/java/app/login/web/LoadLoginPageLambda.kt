/*
 * Loads a login page in the given WebView and suspends until LoginPageWebViewClient resumes with a
 * result from a redirect or a main-frame error.
 */
package app.login.web

import android.net.Uri
import android.webkit.WebView
import app.login.LoginResult
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * sso 이동 없이 로그인 페이지만 로딩한다.
 */
internal class LoadLoginPageLambda(
    private val webView: WebView,
    private val url: String
) {
    suspend operator fun invoke(

    ): Result<LoginResult> {
        return suspendCancellableCoroutine {
            webView.webViewClient = LoginPageWebViewClient(it)
            val urlWithPlatform =
                Uri.parse(url).buildUpon().appendQueryParameter("platform", "android").toString()
            webView.loadUrl(urlWithPlatform)
        }
    }
}
