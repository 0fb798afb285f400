/*
 * Runs when a mail web view finishes loading. If the size proxy has no initial content height or
 * zoom scale stored for the current load state, it records them. It then logs the layout pass and
 * asks the proxy to adapt its height through a DeferredUiAction.
 */
package app.webview4

import android.util.Log
import app.read.load.LoadParam
import app.ui.Logger2
import kotlin.jvm.internal.Ref
import net.daum.android.mail.read.view.webview.component.delegator.WebViewSizeProxy

class LayoutAtFinishAction(
    private val preLoadCondition: () -> Boolean,
    private val zoomProxy: WebViewSizeProxy,
    private val loadParam: LoadParam,
    private val layoutPass: Ref.IntRef,
) : () -> Unit {
    override fun invoke() {
        // && binds tighter than ||, so recording needs preLoadCondition() or both scales above
        // 0.01; otherwise it is skipped, but logging and height adaptation still run.
        if (preLoadCondition() || zoomProxy.lastScale > 0.01f && zoomProxy.webView.scale > 0.01f) {
            val isPreload = loadParam.preLoading
            val height = zoomProxy.heightOf(zoomProxy.webView.state, isPreload)
            val scale = zoomProxy.scaleOf(zoomProxy.webView.state, isPreload)
            // Record the initial height and scale only once per load state.
            if (height == 0) {
                val state = zoomProxy.webView.state
                val contentHeight = zoomProxy.webView.contentHeight
                Logger2.printLog(Log.VERBOSE, "WebViewZoomProxy", zoomProxy.logPrefix() + " setInitHeight state=${state} preLoading=${isPreload} contentHeight=${contentHeight}")
                // The key is true only when not preloading and the web view state is loaded; every
                // other case shares the false key.
                zoomProxy.heightByState[!isPreload && state.isLoaded()] = contentHeight
                Logger2.printLog(Log.INFO, "MailContentWebView", zoomProxy.logPrefix() + " update initHeight=${zoomProxy.heightOf(zoomProxy.webView.state, isPreload)} state=${zoomProxy.webView.state} preLoading=${isPreload} contentHeight=${zoomProxy.webView.contentHeight}")
            }
            // A 0.0 scale means none is stored for this key. lastScale is also set from the
            // current scale and feeds the 0.01 check above on later calls.
            if (scale == 0.0f) {
                val state2 = zoomProxy.webView.state
                val currentScale = zoomProxy.webView.scale
                Logger2.printLog(Log.VERBOSE, "WebViewZoomProxy", zoomProxy.logPrefix() + " setInitScale state=${state2} preLoading=${isPreload} scale=${currentScale}")
                zoomProxy.scaleByState[!isPreload && state2.isLoaded()] = currentScale
                zoomProxy.lastScale = zoomProxy.webView.scale
                Logger2.printLog(Log.INFO, "MailContentWebView", zoomProxy.logPrefix() + " update initScale=${zoomProxy.scaleOf(zoomProxy.webView.state, isPreload)} state=${zoomProxy.webView.state} preLoading=${isPreload} contentHeight=${zoomProxy.webView.contentHeight}")
            }
        }
        // The second figure is contentHeight times the current scale, e.g. 1000 at scale 1.5 logs
        // 1500.0.
        val passStr = zoomProxy.logPrefix() + " layoutAtFinish(${layoutPass.element}) contentHeight:${zoomProxy.webView.contentHeight} / ${zoomProxy.webView.contentHeight.toFloat() * zoomProxy.webView.scale} getScaledContentHeight:${zoomProxy.webView.getScaledContentHeight()} layoutHeight:${zoomProxy.headerView.height}"
        Logger2.printLog(Log.VERBOSE, "WebViewZoomProxy", passStr)
        // Height adaptation runs on every call, whether or not initial values were recorded.
        zoomProxy.adaptHeight(DeferredUiAction(0, zoomProxy, loadParam))
    }

}
