/*
 * Shows the notice web page with JavaScript on and NoticeWebViewClient handling navigation.
 * createWebView inflates the layout, sets the title and back handler, and copies the
 * "lastSeenDate" and "openNoticeId" extras into fields. getLoadUrl then adds those fields as query
 * parameters to AppInfo's notice URL. Every load goes through loadUrlWithClearCache, and onCreate
 * stores the entry time under "lastEnterNoticeTime".
 */
package net.daum.android.mail.web

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.LinearLayout
import app.ui.binding.ActionBarBinding
import app.ui.binding.WebViewLayoutBinding
import app.update.EnvManager
import app.ui.model.NotModifiedException
import app.ui.Logger2
import net.daum.android.mail.R
import net.daum.android.mail.command.cinnamon.model.appInfo.AppInfo
import app.preference.PreferenceUtils
import app.search.ui.ServiceLocator
import app.webview5.BaseWebViewActivity
import webbase.NoticeWebViewClient
import java.util.Date

class NoticeActivity : BaseWebViewActivity(), View.OnClickListener {

    /**
     * Filled from extras in createWebView and read by getLoadUrl, so the URL carries them only
     * after createWebView has run.
     */
    var lastSeenDate : String = ""
    var openNoticeId : String = ""

    override val preferredStatusBarColor: Int
        get() = ServiceLocator.getThemeResolver().getColor(this, headerBackground)

    override fun configureWebView(webView: WebView) {
        webView.webViewClient = NoticeWebViewClient(this)
        webView.webChromeClient = WebChromeClient()
        webView.settings.javaScriptEnabled = true
    }

    override fun getLoadUrl(): String {
        val uri = Uri.parse(AppInfo.appInfo.noticeUrl).buildUpon()
        // After createWebView this is empty only if the extra was an explicit empty string,
        // because a missing extra gets the fixed fallback.
        if (lastSeenDate.isNotEmpty()) {
            uri.appendQueryParameter("lastSeenDate", lastSeenDate)
        }
        if (openNoticeId.isNotEmpty()) {
            uri.appendQueryParameter("openNoticeId", openNoticeId)
        }
        return uri.build().toString()
    }

    override fun createWebView(): WebView {
        val view = layoutInflater.inflate(R.layout.activity_setting_notice, null, false)
        val rootView = view as LinearLayout
        val webView = view.findViewById<WebView>(
            R.id.noticeWebView
        ) ?: throw NullPointerException("Missing required view with ID: " +
                view.resources.getResourceName(R.id.noticeWebView)
        )
        val titleHeaderBinding = view.findViewById<View>(
            R.id.title_header_layer
        ) ?: throw NullPointerException("Missing required view with ID: " +
                view.resources.getResourceName(R.id.title_header_layer)
        )
        val actionBarBinding = ActionBarBinding.bind(titleHeaderBinding)
        val layoutBinding = WebViewLayoutBinding(webView, rootView, actionBarBinding)
        setBindingContent(layoutBinding)
        actionBarBinding.titleText.setText(R.string.setting_notice_title)
        // Clicks are registered on iconHolder, but onClick reacts to R.id.prev_icon, so back
        // navigation depends on iconHolder carrying that id.
        actionBarBinding.iconHolder.setOnClickListener(this)
        // Any Throwable from reading the extra is logged, NotModifiedException at verbose level
        // and the rest at error level. It then becomes null, so the fallback applies.
        val lastSeenDateExtra: String? = try {
            intent.getStringExtra("lastSeenDate")
        } catch (e: Throwable) {
            if (e is NotModifiedException) {
                Logger2.verbose("extension", "tryOrNull " + e.localizedMessage)
            } else {
                Logger2.error("extension", "tryOrNull", e)
            }
            null
        }
        lastSeenDate = lastSeenDateExtra ?: "19820822000000"
        val openNoticeIdExtra: String? = try {
            intent.getStringExtra("openNoticeId")
        } catch (e: Throwable) {
            if (e is NotModifiedException) {
                Logger2.verbose("extension", "tryOrNull " + e.localizedMessage)
            } else {
                Logger2.error("extension", "tryOrNull", e)
            }
            null
        }
        openNoticeId = openNoticeIdExtra ?: ""
        return webView
    }

    override fun loadUrl(url: String) {
        loadUrlWithClearCache(url)
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.prev_icon -> {
                handleOnBackPress()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Records the time of entry, formatted by AppInfo.noticeDataFormat(), after base setup.
        // The !! throws if EnvManager holds no application.
        PreferenceUtils.putString(EnvManager.getInstance().application!!, "lastEnterNoticeTime", AppInfo.noticeDataFormat().format(Date()))
    }
}
