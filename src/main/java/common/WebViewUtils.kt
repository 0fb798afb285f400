package common

import android.view.ViewGroup
import android.webkit.WebView

object WebViewUtils {

    /** Stops the WebView, takes it out of its parent and destroys it. */
    @JvmStatic
    fun release(webView: WebView) {
        webView.stopLoading()
        (webView.parent as? ViewGroup)?.removeView(webView)
        webView.destroy()
    }
}
