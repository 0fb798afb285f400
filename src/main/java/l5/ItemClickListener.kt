package l5

import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent
import androidx.core.view.AccessibilityDelegateCompat
import app.ui.Logger2
import net.daum.android.mail.read.view.webview.MailContentWebView

/**
 * Accessibility delegate of the read screen's mail body web view, attached while touch exploration
 * is on (kind 7): when the web view reports focus or a content change, the spoken text becomes the
 * body's plain text that the web view keeps as its loading label.
 */
class ItemClickListener(@JvmField val webView: MailContentWebView, @JvmField val kind: Int) : AccessibilityDelegateCompat() {

    override fun onRequestSendAccessibilityEvent(host: ViewGroup, child: View, event: AccessibilityEvent): Boolean {
        Logger2.printLog(Log.VERBOSE, "MailContentWebViewManager", "[ACCESSIBLITY]onRequestSendAccessibilityEvent event:$event")
        if (event.eventType == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED || event.eventType == AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED) {
            if ("android.webkit.WebView" == event.className) {
                val text = webView.loadingLabel
                Logger2.printLog(Log.VERBOSE, "MailContentWebViewManager", "[ACCESSIBLITY] change $text")
                event.text.clear()
                event.text.add(text)
                event.contentDescription = text
                return true
            }
        }
        return super.onRequestSendAccessibilityEvent(host, child, event)
    }
}
