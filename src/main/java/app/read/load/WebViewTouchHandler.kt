package app.read.load

import android.view.MotionEvent

import net.daum.android.mail.read.view.webview.MailContentWebView

class WebViewTouchHandler(
    private val webView: MailContentWebView,
    private val event: MotionEvent,
    private val kind: Int
) : (Any?) -> Any? {

    // Both kinds forward the captured event to the web view's touch handling.
    override fun invoke(p: Any?): Any? {
        // Values other than 0 take the else branch, which makes the identical call; the argument p
        // is never read.
        return when (kind) {
            0 -> MailContentWebView.handleTouchEvent(this.webView, this.event)
            else -> MailContentWebView.handleTouchEvent(this.webView, this.event)
        }
    }
}
