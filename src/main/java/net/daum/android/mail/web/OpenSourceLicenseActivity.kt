/*
 * Shows open-source license information in a web view under a titled header, using
 * CommonWebViewClient and the app's user agent. getLoadUrl prefers a remotely listed URL for the
 * running app version and falls back to the bundled license.html asset. Every load clears the
 * cache first.
 */
package net.daum.android.mail.web

import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.LinearLayout
import app.ui.binding.ActionBarBinding
import app.ui.binding.SingleLayoutBinding
import app.folder.AppUtils
import net.daum.android.mail.R
import net.daum.android.mail.command.cinnamon.model.appInfo.AppInfo
import mail.util.MailUtils
import app.search.ui.ServiceLocator
import app.webview5.BaseWebViewActivity
import app.webview.CommonWebViewClient

class OpenSourceLicenseActivity : BaseWebViewActivity(), View.OnClickListener {

    override val preferredStatusBarColor: Int
        get() = ServiceLocator.getThemeResolver().getColor(this, headerBackground)

    override fun configureWebView(webView: WebView) {
        webView.webViewClient = CommonWebViewClient(this)
        webView.webChromeClient = WebChromeClient()
        webView.settings.userAgentString = AppUtils.getUserAgent()
    }

    override fun getLoadUrl(): String {
        val isNetworkAvailable = MailUtils.isNetworkAvailable(this)
        // The remote list is consulted only when the network is up and the list is non-empty.
        // Otherwise the bundled asset is used.
        return if (isNetworkAvailable && AppInfo.appInfo.dynamicOpenSourceInfo.isNotEmpty()) {
            // Takes the first entry that matches the current version code and has a non-empty URL.
            // For example, version 500 with entries (400, a), (500, empty), (500, b) gives b. No
            // match also falls back to the asset.
            val info = AppInfo.appInfo.dynamicOpenSourceInfo.firstOrNull { it.targetVersionCode == AppUtils.getAppVersionCode().toLong() && (it.opensourceUrl.isNotEmpty()) }
            info?.opensourceUrl ?: "file:///android_asset/license.html"
        } else "file:///android_asset/license.html"
    }

    override fun createWebView(): WebView {
        val view: View = layoutInflater.inflate(R.layout.activity_setting_opensource_license, null, false)
        val rootLayout = view as LinearLayout
        val titleHeaderBinding = view.findViewById<View>(R.id.title_header_layer)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(
                R.id.title_header_layer))
        val actionBarBinding = ActionBarBinding.bind(titleHeaderBinding)
        val webView = view.findViewById<WebView>(R.id.webView)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(
                R.id.webView))
        val layoutBinding = SingleLayoutBinding(webView,
            rootLayout,
            actionBarBinding)
        setBindingContent(layoutBinding)
        actionBarBinding.titleText.setText(R.string.open_source_license)
        actionBarBinding.iconHolder.setOnClickListener(this)
        return webView
    }

    override fun loadUrl(url: String) {
        loadUrlWithClearCache(url)
    }

    /**
     * Only the back icon is handled. iconHolder is the registered view, so it must carry
     * R.id.prev_icon for this branch to run.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.prev_icon -> {
                handleOnBackPress()
            }
        }
    }
}
