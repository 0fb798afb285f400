/*
 * Turns a WebView's page flow into a one-shot yes/no answer for a suspended coroutine. Main-frame
 * load errors, network or HTTP, resume the continuation with false. Navigation to a URL that
 * LoginUrls.isPortalUrl accepts resumes it with true and is kept from loading. Each resume first
 * checks isActive, so only the first outcome counts.
 */
package app.login.web;

import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import kotlin.Result;
import kotlinx.coroutines.CancellableContinuation;

import app.account2.LoginUrls;

public final class CompletionWebViewClient extends WebViewClient {
    public final CancellableContinuation<Boolean> continuation;

    public CompletionWebViewClient(CancellableContinuation<Boolean> continuation) {
        super();
        this.continuation = continuation;
    }

    @Override
    public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        if (request == null) return;
        // Failed subresources such as images or scripts are ignored; only the page itself decides
        // the outcome.
        if (!request.isForMainFrame()) return;
        if (this.continuation.isActive()) {
            Result.Companion companion = Result.Companion;
            this.continuation.resumeWith(false);
        }

    }

    @Override
    public final void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
        if (request == null) return;
        if (!request.isForMainFrame()) return;
        if (this.continuation.isActive()) {
            Result.Companion companion = Result.Companion;
            this.continuation.resumeWith(false);
        }

    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (LoginUrls.isPortalUrl(url)) {
            if (this.continuation.isActive()) {
                Result.Companion companion = Result.Companion;
                this.continuation.resumeWith(true);
            }

            // Returning true stops the WebView from loading the portal page.
            return true;
        } else {
            return super.shouldOverrideUrlLoading(view, url);
        }
    }
}
