/*
 * Abstract WebViewClient base that adds no members or overrides.
 */
package app.webview3;

import android.webkit.WebViewClient;

public abstract class BaseWebViewClient extends WebViewClient {
}
