/*
 * Shows a promotion page from the "url" extra, with JavaScript enabled, file access disabled and
 * two buttons below it. onCreate requires a "promotion_id" extra before anything else. The
 * dismiss-for-good button stores a "promotion_<id>" flag in preferences, and every click ends by
 * finishing the activity.
 */
package net.daum.android.mail.web

import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.Button
import android.widget.LinearLayout
import app.ui.binding.WebViewBinding
import net.daum.android.mail.R
import app.preference.PreferenceUtils
import app.webview5.BaseWebViewActivity
import app.webview.CommonWebViewClient

class PromotionViewActivity : BaseWebViewActivity(), View.OnClickListener {

    /**
     * Set in onCreate before super.onCreate. When the extra is missing it stays uninitialized, and
     * reading it then throws UninitializedPropertyAccessException.
     */
    lateinit var promotionId: String

    override fun configureWebView(webView: WebView) {
        this.webview = webView
        webView.webViewClient = CommonWebViewClient(this)
        webView.webChromeClient = WebChromeClient()
        webView.settings.javaScriptEnabled = true
        webView.settings.allowFileAccess = false
    }

    override fun getLoadUrl(): String {
        // A missing "url" extra returns an empty string and finishes the activity.
        var url = intent.getStringExtra("url")
        if (url == null) {
            url = ""
            finish()
        }
        return url
    }

    override fun createWebView(): WebView {
        val view: View = layoutInflater.inflate(R.layout.activity_promotion, null, false)
        val button = view.findViewById<Button>(R.id.button_close)
            ?: throw NullPointerException("Missing required view with ID: " +
                    view.resources.getResourceName(R.id.button_close)
            )
        val buttonDontShow = view.findViewById<Button>(R.id.button_dontshow)
            ?: throw NullPointerException("Missing required view with ID: " +
                    view.resources.getResourceName(R.id.button_dontshow)
            )
        val webView = view.findViewById<WebView>(R.id.webview)
            ?: throw NullPointerException("Missing required view with ID: " +
                    view.resources.getResourceName(R.id.webview)
            )
        val webViewBinding = WebViewBinding(view as LinearLayout, button, buttonDontShow, webView)
        setBindingContent(webViewBinding)
        button.setOnClickListener(this)
        buttonDontShow.setOnClickListener(this)
        return webView
    }

    override fun loadUrl(url: String) {
        loadUrlWithClearCache(url)
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.button_dontshow -> {
                // The key embeds the id, so id "7" gives "promotion_7" and each promotion keeps
                // its own flag.
                PreferenceUtils.putBoolean(this, "promotion_$promotionId", true)
                finish()
            }
            R.id.button_close -> {
                webview.goBack()
            }
        }
        // Runs after every branch and for any other id, so each click closes the activity.
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Missing "promotion_id" calls super.onCreate, finishes and returns.
        promotionId = intent.getStringExtra("promotion_id") ?: run {
            // Android requires super.onCreate in every onCreate or throws SuperNotCalledException,
            // so it is called before finishing.
            super.onCreate(savedInstanceState)
            finish()
            return
        }
        super.onCreate(savedInstanceState)
    }
}
