/*
 * Routes URL loads through LoginWebViewModel.handleUrl and tears the WebView down when its
 * renderer dies. It keeps the activity's back callback enabled only while a page is loading or the
 * WebView can go back. The back state is recomputed on page start, page finish and history
 * updates, each time reading the view model's current UI state.
 */
package app.browser

import android.graphics.Bitmap
import android.view.ViewGroup
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebView
import android.webkit.WebViewClient
import net.daum.mf.login.ui.browser.BrowserActivity

class BrowserWebViewClient(
    val activity: BrowserActivity,
    val uriHandler: LoginWebViewModel,
    val closeWebDelegate: () -> Unit
) : WebViewClient() {

    /**
     * Only a handleUrl outcome of 2 consumes the URL. Any other value defers to the default, which
     * lets the WebView load it.
     */
    fun handleUrlOverride(view: WebView?, url: String?): Boolean {
        view ?: return false
        if (url == null) return false
        val outcome = uriHandler.handleUrl(view, url)
        return if (outcome == 2) {
            true
        } else {
            super.shouldOverrideUrlLoading(view, url)
        }
    }

    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        return handleUrlOverride(view, url)
    }

    override fun doUpdateVisitedHistory(view: WebView?, url: String?, isReload: Boolean) {
        super.doUpdateVisitedHistory(view, url, isReload)
        val callback = activity.backCallback
        val state = activity.viewModel.uiStateHolder.value
        // Back handling stays active while loading or while the page history allows going back
        callback.isEnabled = state.isLoading || (activity.webView?.canGoBack() == true)
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        val callback = activity.backCallback
        val state = activity.viewModel.uiStateHolder.value
        callback.isEnabled = state.isLoading || (activity.webView?.canGoBack() == true)
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        val callback = activity.backCallback
        val state = activity.viewModel.uiStateHolder.value
        callback.isEnabled = state.isLoading || (activity.webView?.canGoBack() == true)
    }
    
    /**
     * With a null view, the default handling applies. Otherwise the dead view is detached and
     * destroyed before closeWebDelegate runs, and returning true keeps the app process alive.
     */
    fun handleRenderProcessGone(view: WebView?, detail: RenderProcessGoneDetail?): Boolean {
        view ?: return super.onRenderProcessGone(view, detail)
        (view.parent as? ViewGroup)?.removeView(view)
        view.destroy()
        closeWebDelegate()
        return true
    }

    override fun onRenderProcessGone(view: WebView?, detail: RenderProcessGoneDetail?): Boolean {
        return handleRenderProcessGone(view, detail)
    }}
