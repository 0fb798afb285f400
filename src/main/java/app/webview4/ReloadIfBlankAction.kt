/*
 * Checks whether a web view looks blank, meaning a near-zero last scale, zero scale or zero
 * content height. If it does, the view is reloaded once or a fallback is asked. The result is true
 * when the page does not look blank.
 */
package app.webview4

import mail.sync4.MailHelper
import kotlin.jvm.internal.Ref
import net.daum.android.mail.MailApplication
import net.daum.android.mail.read.view.webview.component.delegator.WebViewSizeProxy

class ReloadIfBlankAction(
    private val proxy: WebViewSizeProxy,
    private val retryCount: Ref.IntRef,
    private val reloadCondition: () -> Boolean,
    private val fallback: () -> Boolean
) : () -> Boolean {
    override fun invoke(): Boolean {
        var result = true
        if (proxy.lastScale <= 0.01f || proxy.webView.scale == 0.0f || proxy.webView.contentHeight == 0) {
            // The counter is shared by reference, so every blank check lowers the caller's count.
            retryCount.element--
            if (!proxy.simpleReplyShown && reloadCondition()) {
                if (MailApplication.debugForceLog) {
                    MailHelper.makeToast("force reload sbj=" + proxy.viewSettings.getMailId2()).show()
                }
                proxy.webView.reload()
                // Setting simpleReplyShown after a reload sends any later blank check to the
                // fallback instead.
                proxy.simpleReplyShown = true
            } else {
                result = fallback()
            }
        }
        return result
    }
}
