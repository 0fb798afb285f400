/*
 * Logs the requested height against the web view's current height, clears the proxy's
 * height-changing flag, then runs the completion callback.
 */
package app.webview4

import app.ui.Logger2
import net.daum.android.mail.read.view.webview.component.delegator.WebViewSizeProxy

class AdaptHeightCoroutine(
    private val proxy: WebViewSizeProxy,
    private val targetHeight: Int,
    private val onAdapted: () -> Unit
) {
    suspend fun run() {
        val prefix = proxy.logPrefix()
        Logger2.info("WebViewZoomProxy", "$prefix adaptHeight to $targetHeight but ${proxy.webView.height}")
        proxy.isHeightChanging = false
        onAdapted()
    }
}
