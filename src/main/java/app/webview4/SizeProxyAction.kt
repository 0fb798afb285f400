/*
 * Wraps a size-proxy layout call as a callback. Kind 0 adapts the height with a no-op completion,
 * and every other kind lays out at zoom-over.
 */
package app.webview4

import net.daum.android.mail.read.view.webview.component.delegator.WebViewSizeProxy

class SizeProxyAction(
    private val proxy: WebViewSizeProxy,
    private val kind: Int
) : () -> Unit {
    override fun invoke() {
        when (kind) {
            0 -> proxy.adaptHeight(NoOpAction.NOOP)
            1 -> proxy.layoutAtZoomOver()
            else -> proxy.layoutAtZoomOver()
        }
    }
}
