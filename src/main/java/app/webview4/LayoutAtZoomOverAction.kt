/*
 * Scrolls the web view manager to the sum of two offsets after a zoom-over layout, then logs the
 * parent and web view scroll positions with the visible rectangle.
 */
package app.webview4

import app.ui.Logger2
import net.daum.android.mail.read.view.webview.component.delegator.WebViewSizeProxy

class LayoutAtZoomOverAction(
    private val proxy: WebViewSizeProxy,
    private val baseOffset: Int,
    private val extraOffset: Int
) : () -> Unit {
    override fun invoke() {
        // For example, a base of 120 and an extra of 30 scroll to 150.
        val offset = baseOffset + extraOffset
        proxy.webViewManager.scrollToPosition(offset)
        val prefix = proxy.logPrefix()
        val scrollY = proxy.scrollView.scrollY
        val wvScrollY = proxy.webView.scrollY
        val rectInfo = proxy.describeVisibleRect()
        val endLog = "$prefix layoutAtZoomOver end parentY:$scrollY scrollY:$wvScrollY $rectInfo"
        Logger2.verbose("WebViewZoomProxy", endLog)
    }

}
