package app.login.web;

import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import kotlin.Result;
import kotlin.text.StringsKt;
import kotlinx.coroutines.CancellableContinuation;

import app.login.LoginResult;
import mail.login.MailLoginSdk;

/**
 * Bridges WebView login failures and token-login requests to a suspended continuation.
 */
public final class LoginWebViewClient extends WebViewClient {
    public final long startTime;
    public final CancellableContinuation<Result<LoginResult>> continuation;
    public final TokenRefresher scope;

    public LoginWebViewClient(CancellableContinuation<Result<LoginResult>> continuation, TokenRefresher scope, long startTime) {
        super();
        this.continuation = continuation;
        this.scope = scope;
        this.startTime = startTime;
    }

    @Override
    public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        // Only main-frame failures fail the login. Errors on subresources are ignored.
        if (request == null) return;
        if (!request.isForMainFrame()) return;
        Integer errorCode = error != null ? error.getErrorCode() : null;
        CharSequence description = error != null ? error.getDescription() : null;
        // Message is "code - description". A null error yields "null - null".
        TokenRefresher.failLogin(continuation, errorCode + " - " + description);

    }

    @Override
    public final void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
        if (request == null) return;
        if (!request.isForMainFrame()) return;
        // For example, a 404 response gives "404 - Not Found". A null response gives "null -
        // null".
        Integer statusCode = errorResponse != null ? errorResponse.getStatusCode() : null;
        String reasonPhrase = errorResponse != null ? errorResponse.getReasonPhrase() : null;
        TokenRefresher.failLogin(continuation, statusCode + " - " + reasonPhrase);

    }

    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        if (url != null) {
            // Rebuilt on every request from the current server host, so a server switch takes
            // effect immediately.
            String tokenLoginUrl = "https://" + MailLoginSdk.INSTANCE.getHost().getHost() + "/accounts/kakaossotokenlogin.do";
            if (StringsKt.startsWith(url, tokenLoginUrl, false)) {
                // On a token-login URL, TimeoutLambda is launched in TokenRefresher's scope, which
                // makes the request with the WebView's cookies. The WebView gets an empty page in
                // its place, so the single-use token login is requested once.
                TokenRefresher.launchResultWait(continuation, scope, url, startTime);
                return new WebResourceResponse("text/html", "UTF-8", new java.io.ByteArrayInputStream(new byte[0]));
            }
        }

        // Other requests load as they are. This callback runs off the UI thread, so nothing here
        // touches views.
        return super.shouldInterceptRequest(view, url);
    }
}
