package net.daum.mf.browser;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;

/**
 * This is the handling interface for custom URL Scheme. See the UrlSchemeHandlerManager.
 * If a WebView loading request contains an URL not recognized by the WebVieClient, the request is handled by UrlSchemeHandlerManager.
 * A UrlSchemeHandler class registered to the UrlSchemeHandlerManager with the addHandlerClass method is responsible for determining
 * whether the class can proceed to handle the request or not in its canHandleUrl method.
 * If the class returns a True value, the UrlSchemeHandlerManager makes a call to handleUrl method of the class
 * which contains code for handling the request.
 *
 */
public abstract class UrlSchemeHandler {
    /**
     * This method is generated from a Uri object from a WebView loading request.
     * If the this class can handle the requested Uri, this method should return true; or return false otherwise.
     * @param uri a Uri object of a WebView loading request
     * @return true if the class can handle the Uri, false otherwise
     */
    public abstract boolean canHandleUrl(Uri uri);

    /**
     * This method handles a WebView loading request submitted a Uri object.
     * @param activity where the WebView is running
     * @param webView the WebView instance generating the Uri request
     * @param uri a Uri object
     * @return true if the request was handled, false otherwise
     */
    public abstract boolean handleUrl(Activity activity, WebView webView, Uri uri);

    private static final String MARKET_HOST = "market.android.com";
    private static final String DETAILS_PATH = "/details";
    private static final String SEARCH_PATH = "/search";

    /**
     * Default URL handler for app download page links carrying "?mt=8".
     * The id taken from the last path segment is passed to a market://details URL.
     *
     */
    static final class AppleAppsDownloadPageUrlHandler extends UrlSchemeHandler {
        /**
         * Turns a download page link into a market://details URL.
         *
         * @param uri a WebView request url
         * @return always true
         */
        @Override
        public boolean handleUrl(Activity activity, WebView webView, Uri uri) {
            String packageName = uri.getLastPathSegment();
            int first = packageName.indexOf("id");
            if (first >= 0) packageName = packageName.substring(first + 2);    // +2 to skip "id" string
            String appDownUrl = "market://details?id=" + packageName;
            webView.loadUrl(appDownUrl);
            return true;
        }

        /**
         * @param uri
         * @return true if a passed Uri object contains "?mt=8" part, false otherwise.
         */
        @Override
        public boolean canHandleUrl(Uri uri) {
            return uri.toString().contains("?mt=8") ? true : false;
        }
    }


    /**
     * This is the default URL loading request handler for Android market URIs.
     * The handler recognizes the market url pattern http(s)"://market.android.com/details?id=com.app.package"
     * and passes "market://details?id=com.app.package" to WebView.loadUrl method to invoke the Android market page of the app.
     *
     */
    static final class AndroidMarketPageUrlHandler extends UrlSchemeHandler {
        @Override
        public boolean handleUrl(Activity activity, WebView webView, Uri uri) {
            String scheme = uri.getScheme();
            if (scheme != null) {
                if (uri.getScheme().equalsIgnoreCase("http") || uri.getScheme().equalsIgnoreCase("https")) {
                    String appId = uri.getQueryParameter("id");
                    if (TextUtils.isEmpty(appId)) {
                        webView.loadUrl(uri.toString());
                    } else {
                        webView.loadUrl("market://details?id=" + appId);
                    }
                    return true;
                }
            }
            return false;
        }

        @Override
        public boolean canHandleUrl(Uri uri) {
            boolean canHandle = false;
            String uriString = uri.toString();
            String path = uri.getPath();
            String lowerCased = path == null ? "" : path.toLowerCase();
            canHandle = uriString.startsWith("market://") || ((uriString.startsWith("http://") || uriString.startsWith("https://"))
                    && uri.getHost().equals(MARKET_HOST)
                    && (lowerCased.startsWith(DETAILS_PATH) || lowerCased.startsWith(SEARCH_PATH)));
            return canHandle;
        }
    }
}
