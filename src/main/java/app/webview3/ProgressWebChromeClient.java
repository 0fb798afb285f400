/*
 * Relays WebView load progress: after the default handling, and only when listener is set, it
 * posts a NotificationOrProgressAction carrying the proxy, progress and view through
 * AppExecutor.runMainDelayed with delay 50L.
 */
package app.webview3;

import app.folder.AppExecutor;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import app.webview4.WebViewProgressProxy;

import app.accounts.NotificationOrProgressAction;

public final class ProgressWebChromeClient extends WebChromeClient
{
    public WebViewListener listener;

    @Override
    public final void onProgressChanged(final WebView webView, final int n) {
        super.onProgressChanged(webView, n);
        WebViewListener progressListener = this.listener;
        if (progressListener != null) {
            // The listener must be a WebViewProgressProxy here, or the cast throws
            // ClassCastException.
            WebViewProgressProxy proxy = (WebViewProgressProxy) progressListener;
            AppExecutor.runMainDelayed(50L, new NotificationOrProgressAction(proxy, n, webView));
        }
    }
}
