package app.login.web;

import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

import app.account2.LoginUrls;
import app.login.AccountError;
import app.login.LoginException;
import app.util.MailUtils;
import mail.login.MailLoginSdk;

/**
 * Bridges WebView login failures and token-login requests to a suspended continuation.
 */
public final class LoginWebViewClient extends WebViewClient {
    public final long accountId;
    public final vd.g_2 continuation;
    public final TokenRefresher scope;

    public LoginWebViewClient(vd.h_2 continuation, TokenRefresher scope, long accountId) {
        super();
        this.continuation = continuation;
        this.scope = scope;
        this.accountId = accountId;
    }

    @Override
    public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        // Only main-frame failures fail the login. Errors on subresources are ignored.
        if (request == null) return;
        if (!request.isForMainFrame()) return;
        if (continuation.a()) {
            Result.Companion companion = Result.Companion;
            AccountError reason = AccountError.FAILED;
            Integer errorCode = error != null ? error.getErrorCode() : null;
            CharSequence description = error != null ? error.getDescription() : null;
            // Message is "code - description". A null error yields "null - null".
            continuation.resumeWith(Result.constructor_impl(Result.box_impl(Result.constructor_impl(ResultKt.createFailure(new LoginException(reason, errorCode + " - " + description, null, null, null, null, 60))))));
        }

    }

    @Override
    public final void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
        if (request == null) return;
        if (!request.isForMainFrame()) return;
        vd.g_2 continuation = this.continuation;
        if (this.continuation.a()) {
            Result.Companion companion = Result.Companion;
            AccountError reason = AccountError.FAILED;
            // For example, a 404 response gives "404 - Not Found". A null response gives "null -
            // null".
            Integer statusCode = errorResponse != null ? errorResponse.getStatusCode() : null;
            String reasonPhrase = errorResponse != null ? errorResponse.getReasonPhrase() : null;
            continuation.resumeWith(Result.constructor_impl(Result.box_impl(Result.constructor_impl(ResultKt.createFailure(new LoginException(reason, statusCode + " - " + reasonPhrase, null, null, null, null, 60))))));
        }

    }

    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        if (url != null) {
            Regex urlRegex = LoginUrls.urlRegex;
            vd.h0_2 serverState = MailLoginSdk.serverState;
            // Rebuilt on every request from the current server host, so a server switch takes
            // effect immediately.
            String tokenLoginUrl = "https://" + MailLoginSdk.getServer().host + "/accounts/kakaossotokenlogin.do";
            if (StringsKt.B(url, tokenLoginUrl)) {
                // On a token-login URL, TimeoutLambda is launched in TokenRefresher's scope. The
                // request itself is not blocked.
                MailUtils.launchInScope(TokenRefresher.coroutineScope, null, 0, new TimeoutLambda(continuation, scope, url, accountId, null), 3);
            }
        }

        // Never substitutes a response. This callback runs off the UI thread, so nothing here
        // touches views.
        return super.shouldInterceptRequest(view, url);
    }
}
