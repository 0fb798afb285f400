/*
 * Base for the web view screens. It owns one WebView for the screen's lifetime and reads intent
 * options into fields that subclasses use while setting it up. It also forwards pause, resume and
 * destroy to the WebView. Since webview is lateinit, it must be assigned in onCreate before
 * anything else touches it.
 */
package app.webview5

import android.util.Log
import android.os.Bundle
import android.webkit.WebView
import app.base.BaseAppCompatActivity
import app.ui.Logger2
import app.util2.ViewUtils
import net.daum.android.mail.MailApplication

/**
 * onCreate reads the intent flags, creates and configures webview, then loads getLoadUrl() through
 * loadUrl. Subclasses supply those four steps.
 */
abstract class BaseWebViewActivity : BaseAppCompatActivity() {

    abstract fun createWebView(): WebView

    abstract fun configureWebView(webView: WebView)

    abstract fun loadUrl(url: String)

    abstract fun getLoadUrl(): String

    var enableJavascript: Boolean = false

    var supportZoom: Boolean = false

    val whiteListUrls = ArrayList<String>()

    lateinit var webview: WebView

    var url: String = ""

    /**
     * Clearing history first makes the new page the first entry, so back navigation cannot return
     * to earlier pages. Cache and form data are wiped too.
     */
    fun loadUrlWithClearCache(url: String) {
        Logger2.printLog(Log.INFO, "WebViewActivity", "loadUrlWithClearCache = $url")
        webview.clearHistory()
        webview.clearCache(true)
        webview.clearFormData()
        webview.loadUrl(url)
    }

    /**
     * Same reset as loadUrlWithClearCache, but sends bodyData as a POST body encoded as UTF-8.
     */
    fun postUrlWithClearCache(url: String, bodyData: String) {
        Logger2.printLog(Log.INFO, "WebViewActivity", "loadUrlWithClearCache = $url")
        webview.clearHistory()
        webview.clearCache(true)
        webview.clearFormData()
        webview.postUrl(url, bodyData.toByteArray())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // These are read before createWebView and configureWebView, so both can depend on them.
        enableJavascript = intent.getBooleanExtra("javascript", false)
        supportZoom = intent.getBooleanExtra("support_zoom", false)
        intent.getStringArrayListExtra("white_list_url")?.let { urls ->
            for(i in urls) {
                whiteListUrls += i
            }
        }

        webview = createWebView()
        configureWebView(webview)

        if (MailApplication.debugForceLog) {
            WebView.setWebContentsDebuggingEnabled(true)
        }

        url = getLoadUrl()
        ViewUtils.logConcatenated("[abstract webview] loadurl=[", url, "]", Log.INFO, "WebViewActivity")
        loadUrl(url)
    }

    /**
     * Tears the WebView down before the superclass finishes. Subclasses cannot override this,
     * onPause or onResume.
     */
    final override fun onDestroy() {
        webview.removeAllViews()
        webview.stopLoading()
        webview.clearHistory()
        webview.clearCache(true)
        webview.webChromeClient = null
        webview.destroy()

        super.onDestroy()
    }

    final override fun onPause() {
        super.onPause()
        webview.onPause()
    }

    final override fun onResume() {
        super.onResume()
        webview.onResume()
    }
}
