/*
 * Follows a mail web view's loading through WebViewClient callbacks and turns it into load states
 * and manager events. A page start sets progress to 0, starts the tracker timer and emits a start
 * event. Resource loads report progress 50 ms later, and a page finish calls onFinish(false) 300
 * ms later. Progress only rises. Once the state is LOADING_DONE or LOADING_100PER_BUT_UNFINISHED,
 * later progress and finish calls are ignored until the next page start sets START.
 */
package app.webview4

import android.util.Log
import android.graphics.Bitmap
import android.webkit.WebView
import app.folder.AppExecutor
import app.read.load.LoadState
import app.read.load.TimeoutController
import app.state.LoadEvent
import app.state.MailContentWebViewManager
import app.ui.Logger2
import app.webview3.BaseWebViewClient
import app.webview3.WebViewCallback
import app.webview3.WebViewListener
import net.daum.android.mail.read.view.webview.MailContentWebView
import read.pager.BaseReadViewModel

class WebViewProgressProxy(
    @JvmField val webView: MailContentWebView,
    @JvmField val manager: MailContentWebViewManager
) : BaseWebViewClient(), WebViewListener {
    @JvmField val settings: BaseReadViewModel = manager.viewModel
    @JvmField val listener: WebViewCallback = manager.viewAction
    @JvmField val progressTracker: TimeoutController = TimeoutController(settings, WebViewTimeoutHandler(this))
    var progress: Int = 0

    /**
     * Zeroes progress and stops both tracker timers but leaves webView.state unchanged. A finished
     * state therefore still blocks onProgress until onPageStarted runs.
     */
    fun reset() {
        progress = 0
        progressTracker.cancelTimer()
        progressTracker.cancelAfterTimeout()
    }

    fun onFinish(timedOut: Boolean) {
        // Each load finishes at most once: a second call sees the finished state and returns.
        if (webView.state == LoadState.LOADING_DONE || webView.state == LoadState.LOADING_100PER_BUT_UNFINISHED) return
        Logger2.printLog(Log.VERBOSE, "WebViewProgressProxy", "[webView/progress] ${settings.getKey()} onFinish timeout=$timedOut")
        progress = 100
        // With timedOut true, the load is marked as 100 percent but unfinished rather than done.
        webView.state = if (timedOut) LoadState.LOADING_100PER_BUT_UNFINISHED else LoadState.LOADING_DONE
        listener.onPageFinished()
        progressTracker.cancelTimer()
        progressTracker.cancelAfterTimeout()
        manager.emitEvent(LoadEvent.EVENT_FINISH_LAYOUT)
        manager.emitEvent(LoadEvent.EVENT_FINISH)
    }

    fun onProgress(value: Int) {
        // Ignores values that are not higher than the current progress. At 60, a later report of
        // 40 or 60 is dropped.
        if (progress >= value) return
        if (!(webView.state == LoadState.LOADING_DONE || webView.state == LoadState.LOADING_100PER_BUT_UNFINISHED)) {
            Logger2.printLog(Log.VERBOSE, "WebViewProgressProxy", "[webView/progress] ${settings.getKey()} progress=$value")
            progress = value
            webView.state = LoadState.LOADING
            progressTracker.updateTimer(value)
            // A value of 100 still updates the state and timer but emits no loading event. The
            // finish events come only from onFinish.
            if (progress != 100) {
                manager.emitEvent(LoadEvent.EVENT_LOADING)
            }
        }
    }

    override fun onLoadResource(view: WebView, url: String) {
        super.onLoadResource(view, url)
        // Samples view.getProgress() 50 ms later on the main thread, not inside the callback.
        AppExecutor.runMainDelayed(50L) { onProgress(view.getProgress()) }
    }

    override fun onPageFinished(view: WebView, url: String) {
        super.onPageFinished(view, url)
        // If the load has already finished by the time this runs, the guard in onFinish drops the
        // call.
        AppExecutor.runMainDelayed(300L) { onFinish(false) }
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        Logger2.printLog(Log.VERBOSE, "WebViewProgressProxy", "[webView/progress] ${settings.getKey()} start")
        progress = 0
        webView.state = LoadState.START
        progressTracker.updateTimer(0)
        manager.emitEvent(LoadEvent.EVENT_START)
    }
}
