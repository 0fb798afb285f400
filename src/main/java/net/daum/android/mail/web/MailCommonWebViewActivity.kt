/*
 * Hosts a web page whose URL, return URL, user agent, navigation bar and need for an account are
 * all driven by intent extras. createWebView inflates the layout, checks every required view,
 * builds the binding and wires the navigation buttons. configureWebView installs the client and
 * settings, and getLoadUrl supplies the URL, which resolveUrl may extend with a return parameter.
 * The shared binding links these steps. Subclasses change behaviour by overriding getUserAgent,
 * createWebViewClient, resolveUrl and isAccountRequired.
 */
package net.daum.android.mail.web

import app.view.animation.startActivityFromContext
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import binding.MailWebViewBinding
import app.folder.AppUtils
import app.view.animation.startActivityFrom
import net.daum.android.mail.R
import net.daum.android.mail.command.cinnamon.model.appInfo.AppInfo
import app.webview5.AuthenticatedWebViewActivity
import app.webview5.MailCommonWebViewClient
import app.webview.CommonWebViewClient

open class MailCommonWebViewActivity : AuthenticatedWebViewActivity(), View.OnClickListener {

    /**
     * Assigned only in createWebView. createWebViewClient reads it, so configureWebView must run
     * after createWebView, or the lateinit access throws UninitializedPropertyAccessException.
     */
    lateinit var binding: MailWebViewBinding

    final override fun configureWebView(webView: WebView) {
        webView.webViewClient = createWebViewClient()
        webView.webChromeClient = WebChromeClient()
        webView.scrollBarStyle = View.SCROLLBARS_OUTSIDE_OVERLAY
        webView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        webView.settings.userAgentString = this.getUserAgent()
        webView.settings.javaScriptEnabled = this.enableJavascript
        if (supportZoom) {
            webView.settings.setSupportZoom(true)
            webView.settings.builtInZoomControls = true
            webView.settings.displayZoomControls = false
            webView.settings.loadWithOverviewMode = true
            webView.settings.useWideViewPort = true
        }
        val url = getLoadUrl()
        // textZoom is a percentage. Forcing 100 for the FAQ and customer-support pages keeps their
        // text at layout size whatever the system font scale.
        if (url == AppInfo.appInfo.faqUrl || url == AppInfo.appInfo.csAskUrl){
            webView.settings.textZoom = 100
        }
    }

    final override fun getLoadUrl(): String {
        // A missing "url" extra yields an empty string and finishes the activity. Callers such as
        // the send button test for the empty string.
        var url = intent.getStringExtra("url")
        if (url == null) {
            url = ""
            finish()
        }
        return url
    }

    override fun createWebView(): WebView {
        val view = layoutInflater.inflate(R.layout.activity_webview, null, false)
        val buttonClose = view.findViewById<TextView>(
            R.id.button_close
        ) ?: throw NullPointerException("Missing required view with ID: " +
                view.resources.getResourceName(R.id.button_close)
        )
        val buttonNext = view.findViewById<ImageButton>(
            R.id.button_next
        ) ?: throw NullPointerException("Missing required view with ID: " +
                view.resources.getResourceName(R.id.button_next)
        )
        val buttonPrev = view.findViewById<ImageButton>(
            R.id.button_prev
        ) ?: throw NullPointerException("Missing required view with ID: " +
                view.resources.getResourceName(R.id.button_prev)
        )
        val buttonReload = view.findViewById<ImageButton>(
            R.id.button_reload
        ) ?: throw NullPointerException("Missing required view with ID: " +
                view.resources.getResourceName(R.id.button_reload)
        )
        val buttonSend = view.findViewById<ImageButton>(
            R.id.button_send
        ) ?: throw NullPointerException("Missing required view with ID: " +
                view.resources.getResourceName(R.id.button_send)
        )
        // This view is only checked for presence and is not passed into the binding.
        view.findViewById<View>(
            R.id.cutout_area_padding
        ) ?: throw NullPointerException("Missing required view with ID: " +
                view.resources.getResourceName(R.id.cutout_area_padding)
        )
        val navigationLayer = view.findViewById<LinearLayout>(
            R.id.navigation_layer
        ) ?: throw NullPointerException("Missing required view with ID: " +
                view.resources.getResourceName(R.id.navigation_layer)
        )
        val webView = view.findViewById<WebView>(
            R.id.webview
        ) ?: throw NullPointerException("Missing required view with ID: " +
                view.resources.getResourceName(R.id.webview)
        )
        val binding = MailWebViewBinding(
            view as LinearLayout,
            buttonClose,
            buttonNext,
            buttonPrev,
            buttonReload,
            buttonSend,
            navigationLayer,
            webView,
        )
        this.binding = binding
        setBindingContent(binding)
        // The navigation bar is shown by default. Passing false for "support_navigation_bar" hides
        // it and registers no click listeners.
        if (intent.getBooleanExtra("support_navigation_bar", true)) {
            binding.buttonClose.setOnClickListener(this)
            binding.buttonPrev.setOnClickListener(this)
            binding.buttonNext.setOnClickListener(this)
            binding.buttonReload.setOnClickListener(this)
            binding.buttonSend.setOnClickListener(this)
            // Back and forward start disabled, and nothing in this class enables them again; the
            // binding is handed to MailCommonWebViewClient.
            binding.buttonNext.isEnabled = false
            binding.buttonPrev.isEnabled = false
            // The open-externally button follows the "outer" extra and is enabled when that extra
            // is absent.
            binding.buttonSend.isEnabled = intent.getBooleanExtra("outer", true)
        } else {
            binding.navigationLayer.visibility = View.GONE
        }
        return binding.webView
    }

    override fun resolveUrl(url: String): String {
        val rtnUrl = intent.getStringExtra("return_url")
        // With a "return_url" extra, Uri.Builder adds it as an encoded rtnUrl parameter. It uses
        // "?" when the URL has no query yet and "&" otherwise. Without the extra, the URL is
        // returned as is.
        return if (rtnUrl != null) {
            val builder = Uri.parse(url).buildUpon()
            builder.appendQueryParameter("rtnUrl", rtnUrl).build().toString()
        } else {
            url
        }
    }

    override fun isAccountRequired(): Boolean {
        val intent = intent
        // All three must hold: an intent exists, it sets "support_authentication" to true (the
        // default is false), and an account is present.
        return intent != null && (intent.getBooleanExtra(
            "support_authentication",
            false
        )) && (this.account != null)
    }

    open fun getUserAgent(): String {
        val userAgent = intent.getStringExtra("user_agent")
        // A "user_agent" extra replaces the app-wide default from AppUtils.
        return userAgent ?: AppUtils.getUserAgent()
    }

    open fun createWebViewClient(): CommonWebViewClient {
        return MailCommonWebViewClient(this, binding, this.whiteListUrls)
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.button_close -> {
                finish()
            }
            R.id.button_prev -> {
                webview.goBack()
            }
            R.id.button_next -> {
                webview.goForward()
            }
            R.id.button_reload -> {
                webview.reload()
            }
            R.id.button_send -> {
                // Re-reads the "url" extra rather than the page currently shown and hands it to
                // another app via ACTION_VIEW. An empty result opens nothing.
                val url = getLoadUrl()
                if (url.isNotEmpty()) {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse(url)
                    startActivityFromContext(this, intent)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        finishWithResultCode(RESULT_CANCELED)
        super.onCreate(savedInstanceState)
    }

    override fun finishWithResultCode(resultCode: Int) {
        super.finishWithResultCode(resultCode)
    }
}
