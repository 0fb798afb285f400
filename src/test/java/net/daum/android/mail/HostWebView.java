/*
 * Pages load on a worker thread so the caller's main looper stays free. load walks up to ten hops:
 * each builds a request, offers redirects to shouldOverrideUrlLoading, asks
 * shouldInterceptRequest, otherwise opens a connection with open, stores Set-Cookie in
 * CookieManager and follows Location by hand. Each client callback except shouldInterceptRequest
 * is handed to the main looper through onMain, which blocks the worker until it has run, so a test
 * must keep idling the main looper while a page loads.
 */
package net.daum.android.mail;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

/**
 * The host's web engine for a WebView (Robolectric's WebView loads nothing): a page load asks the WebViewClient for
 * each request first (shouldInterceptRequest: an answer given there is the page), else requests it with its headers and
 * the WebView's cookies (CookieManager, which also keeps the cookies answered), follows redirects as a browser does
 * (shouldOverrideUrlLoading may take one; a scheme it can't load is an error) and reports HTTP errors and the finished
 * page to the client on the main thread. It runs no script. Tests that need pages loaded name it in @Config(shadows).
 */
@Implements(WebView.class)
public class HostWebView extends ShadowWebView {
    @RealObject
    private WebView view;

    @Implementation
    @Override
    protected void loadUrl(String url) {
        // A fresh mutable map, so this overload behaves like the two-argument one called with no
        // headers.
        loadUrl(url, new HashMap<>());
    }

    @Implementation
    @Override
    protected void loadUrl(String url, Map<String, String> headers) {
        // Keeps the shadow's own record of the load before the real fetch starts.
        super.loadUrl(url, headers);
        WebViewClient client = getWebViewClient();
        // With no client there is no one to tell about the page, so nothing is fetched.
        if (client == null) return;
        new Thread(() -> load(client, url, headers), "host-webview").start();
    }

    private void load(WebViewClient client, String url, Map<String, String> headers) {
        boolean redirect = false;
        try {
            for (int hop = 0; hop < 10; hop++) {
                WebResourceRequest request = request(url, redirect, headers);
                if (redirect) {
                    // Only hops reached through a redirect are offered to the client; true means
                    // the client took the URL and loading stops.
                    if (onMain(() -> client.shouldOverrideUrlLoading(view, request))) return;
                    // A "https" URL passes this test, while something like "intent:..." is
                    // reported as ERROR_UNSUPPORTED_SCHEME.
                    if (!url.startsWith("http")) {
                        onMain(() -> {
                            client.onReceivedError(view, request, error(WebViewClient.ERROR_UNSUPPORTED_SCHEME, "unknown scheme"));
                            return true;
                        });
                        return;
                    }
                }
                // Runs on the worker thread; only whether the answer is non-null matters, and its
                // content is never read.
                if (client.shouldInterceptRequest(view, request) != null) {
                    // url changes across hops, so the lambda needs this fixed copy.
                    String page = url;
                    onMain(() -> {
                        client.onPageFinished(view, page);
                        return true;
                    });
                    return;
                }
                HttpURLConnection connection = open(url, headers);
                int status = connection.getResponseCode();
                List<String> cookies = connection.getHeaderFields().get("Set-Cookie");
                // Cookies are stored under this hop's URL before any redirect, so open sends them
                // on the next hop.
                if (cookies != null) for (String c : cookies) CookieManager.getInstance().setCookie(url, c);
                String location = connection.getHeaderField("Location");
                if (status / 100 == 3 && location != null) {
                    url = new URL(new URL(url), location).toString();
                    redirect = true;
                    // Headers given to loadUrl go only with the first request; later hops send
                    // cookies alone.
                    headers = new HashMap<>();
                    continue;
                }
                String page = url;
                onMain(() -> {
                    // The HTTP error is reported before onPageFinished, and both run in a single
                    // main-thread task.
                    if (status >= 400) {
                        client.onReceivedHttpError(view, request, new WebResourceResponse("text/html", "UTF-8", status,
                                connection.getResponseMessage() == null ? "error" : connection.getResponseMessage(), Map.of(), null));
                    }
                    client.onPageFinished(view, page);
                    return true;
                });
                return;
            }
        } catch (Exception e) {
            // Built from the URL of the hop that failed, which may be a redirect target.
            WebResourceRequest request = request(url, redirect, headers);
            onMain(() -> {
                client.onReceivedError(view, request, error(WebViewClient.ERROR_CONNECT, e.toString()));
                return true;
            });
        }
    }

    private static HttpURLConnection open(String url, Map<String, String> headers) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (connection instanceof HttpsURLConnection) {
            // The trust the run sets (javax.net.ssl.trustStore) as it is now, not as the JVM's first TLS use found it.
            TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null key store makes the factory read the default trust, including
            // javax.net.ssl.trustStore.
            trust.init((KeyStore) null);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(null, trust.getTrustManagers(), null);
            ((HttpsURLConnection) connection).setSSLSocketFactory(ssl.getSocketFactory());
        }
        // Redirects are followed by load itself so every hop's cookies are kept and the client is
        // asked about each one.
        connection.setInstanceFollowRedirects(false);
        for (Map.Entry<String, String> h : headers.entrySet()) connection.setRequestProperty(h.getKey(), h.getValue());
        String cookie = CookieManager.getInstance().getCookie(url);
        // Set after the caller's headers, so a Cookie header passed in is replaced by the
        // CookieManager's cookies.
        if (cookie != null && !cookie.isEmpty()) connection.setRequestProperty("Cookie", cookie);
        return connection;
    }

    private static boolean onMain(java.util.concurrent.Callable<Boolean> call) {
        FutureTask<Boolean> task = new FutureTask<>(call);
        new Handler(Looper.getMainLooper()).post(task);
        try {
            // Waits up to 20 s for the main looper to run the task; a timeout or a throwing
            // callback becomes IllegalStateException.
            return task.get(20, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Every request is a main-frame GET with no gesture; only the URL, redirect flag and headers
     * vary.
     */
    private static WebResourceRequest request(String url, boolean redirect, Map<String, String> headers) {
        Uri uri = Uri.parse(url);
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return uri; }
            @Override public boolean isForMainFrame() { return true; }
            @Override public boolean isRedirect() { return redirect; }
            @Override public boolean hasGesture() { return false; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return headers; }
        };
    }

    private static WebResourceError error(int code, String description) {
        return new WebResourceError() {
            @Override public int getErrorCode() { return code; }
            @Override public CharSequence getDescription() { return description; }
        };
    }
}
