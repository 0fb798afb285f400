/*
 * Turns the outcome of a WebView login page into the result of a suspended coroutine. An HTTP
 * error or load error on the main frame resumes it with a failed LoginException. A navigation to
 * either login callback URL is intercepted instead, and the JSON in its result query parameter is
 * parsed into a LoginResult that is passed back. Whichever event comes first resumes the
 * continuation, and later ones are ignored.
 */
package app.login.web

import android.net.Uri
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import app.login.AccountError
import app.login.LoginException
import app.login.LoginResult
import com.google.gson.GsonBuilder
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import net.daum.mf.login.data.login.DaumLoginApiModel
import net.daum.mf.login.data.login.toLoginResult

/**
 * 웹 페이지 리디렉션 요청이 올 때 처리하는 클라이언트
 */
internal class LoginPageWebViewClient(
    private val callback: CancellableContinuation<Result<LoginResult>>
) : WebViewClient() {

    override fun onReceivedHttpError(
        view: WebView?,
        request: WebResourceRequest?,
        errorResponse: WebResourceResponse?
    ) {
        super.onReceivedHttpError(view, request, errorResponse)
        // Errors for subresources such as images or scripts are ignored, so only the page itself
        // decides the outcome.
        if (request?.isForMainFrame == true) {
            // The isActive check stops a second resume, which would throw, when more errors or a
            // redirect arrive after the first result.
            if (callback.isActive) {
                val message = "${errorResponse?.statusCode} - ${errorResponse?.reasonPhrase}"
                callback.resume(Result.failure(LoginException(AccountError.FAILED, message)))
            }
        }
    }

    override fun onReceivedError(
        view: WebView?,
        request: WebResourceRequest?,
        error: WebResourceError?
    ) {
        super.onReceivedError(view, request, error)
        if (request?.isForMainFrame == true) {
            if (callback.isActive) {
                // Either part may print as null when the error object is absent.
                val message = "${error?.errorCode} - ${error?.description}"
                callback.resume(Result.failure(LoginException(AccountError.FAILED, message)))
            }
        }
    }

    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        if (!url.isNullOrBlank() &&
            (url.contains(LOGIN_PREFIX) ||
                    url.contains(LOGIN_FAIL_PREFIX))
        ) {
            if (callback.isActive) {
                // Parse or conversion failures are caught here and returned as a failed Result
                // instead of escaping from the WebView callback.
                val loginResult = runCatching {
                    val gson = GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()
                    gson.fromJson(
                        Uri.parse(url).getQueryParameter("result"),
                        DaumLoginApiModel::class.java
                    ).toLoginResult().getOrThrow()
                }

                callback.resume(loginResult)
            }
            // Returning true stops the WebView from trying to load the callback scheme itself.
            return true
        }
        return super.shouldOverrideUrlLoading(view, url)
    }

    companion object {
        private const val LOGIN_PREFIX = "daumloginglue://login?action=itgssologin"
        private const val LOGIN_FAIL_PREFIX = "daumloginglue://login?action=itgssologinfail"
    }
}
