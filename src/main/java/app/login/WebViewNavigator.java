/*
 * Drives a WebView through the WebNavigator interface. A non-blank URL is loaded, and headers are
 * passed only when some are given. A null or blank URL instead reloads the current page, but only
 * under narrow conditions. A null WebView makes loadUrl do nothing.
 */
package app.login;

import android.net.Uri;
import android.webkit.WebView;

import java.util.Map;


import kotlin.text.Regex;
import kotlin.text.StringsKt;

import app.account2.LoginUrls;
import app.account2.TrialStatusChecker;

public final class WebViewNavigator
implements WebNavigator {

    public final WebView webView;

    public WebViewNavigator(WebView webView) {
        this.webView = webView;
    }

    @Override
    public final void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        WebView webView = this.webView;
        if (url != null && !StringsKt.isBlank(url)) {
            if (additionalHttpHeaders != null && !additionalHttpHeaders.isEmpty()) {
                if (webView != null) {
                    webView.loadUrl(url, additionalHttpHeaders);
                }
            } else {
                if (webView != null) {
                    webView.loadUrl(url);
                }
            }
        } else {
            // Reading the field makes sure its holder class is initialized
            Object scope = TrialStatusChecker.scope;
            // A reload happens only if the current URL has a host matching the regex, such as
            // a.portal.example, and is not a login-form, login, logout or integration URL. Any
            // failed check returns without reloading.
            if (webView == null) return;
            String currentUrl = webView.getUrl();
            if (currentUrl == null || StringsKt.isBlank(currentUrl)) return;
            String host = Uri.parse(currentUrl).getHost();
            if (host == null || StringsKt.isBlank(host)) return;
            if (!new Regex("(.+\\.)?(?:portal.example|webmail.example)").matches(host)) return;
            if (LoginUrls.isLoginFormUrl(currentUrl)) return;
            // Reading the field makes sure its holder class is initialized
            Regex httpSchemeRegex = LoginUrls.httpSchemeRegex;
            if (LoginUrls.isLoginUrl(currentUrl) || LoginUrls.isLogoutUrl(currentUrl) || LoginUrls.isIntegrationUrl(currentUrl)) return;
            webView.reload();
        }
    }

    /**
     * Nothing is held beyond the WebView reference, so release has no work to do.
     */
    @Override
    public final void release() {
    }
}
