/*
 * Polls until the web view reaches a target height or a retry limit runs out. It then hands off to
 * AdaptHeightCoroutine on the main thread.
 */
package app.webview4

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import net.daum.android.mail.read.view.webview.component.delegator.WebViewSizeProxy

class WaitHeightCoroutine(
    private val proxy: WebViewSizeProxy,
    private val targetHeight: Int,
    private val onTimeout: () -> Unit
) {
    suspend fun run() {
        // Polls the web view height for about 100 ms before adapting on the main thread
        val delayTime = 10L
        // maxRetries = 100 / 10 = 10. onTimeout runs in both cases, whether or not the target
        // height was reached.
        val maxRetries = (100 / delayTime).toInt()
        var retries = 0
        while (proxy.webView.height != targetHeight && retries < maxRetries) {
            delay(delayTime)
            retries++
        }
        withContext(Dispatchers.Main) {
            AdaptHeightCoroutine(proxy, targetHeight, onTimeout).run()
        }
    }
}
