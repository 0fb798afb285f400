/*
 * Watches WebView load progress for one view model and reports a stalled load. Each updateTimer
 * call first clears both pending timers, then schedules exactly one. At 80 or above it schedules a
 * 4-second debounced action keyed by the view model; below 80 it starts a 10-second coroutine that
 * calls timeoutCallback.onTimeout on the main thread. A timeout therefore fires only if no further
 * progress update arrives within 10 seconds.
 */
package app.read.load

import android.util.Log
import app.folder.AppExecutor
import app.folder.EventType
import app.mail.ui2.ActionRunnable
import app.ui.Logger2
import app.webview4.WebViewTimeoutHandler
import read.pager.BaseReadViewModel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import net.daum.android.mail.MailApplication

class TimeoutController(
    val viewModel: BaseReadViewModel,
    val timeoutCallback: WebViewTimeoutHandler
) {

    /**
     * The running 10-second coroutine, or null when no timer is pending.
     */
    private var timeoutJob: Job? = null

    /**
     * Cancels the debounced high-progress action registered under the same key that updateTimer
     * uses.
     */
    fun cancelAfterTimeout() {
        Logger2.debug("CommonWebviewClient", "[webView/progress] " + viewModel.getKey() + " cancel100perButTimeout")
        AppExecutor.cancelDebounced(viewModel.jobKey(EventType.GET_LAST_WEBVIEW_PROGRESS_EVENT))
    }

    /**
     * Safe to call repeatedly; it does nothing when no timer is pending.
     */
    fun cancelTimer() {
        if (timeoutJob != null) {
            Logger2.printLog(Log.VERBOSE, "CommonWebviewClient", "[webView/progress] " + viewModel.getKey() + " cancelTimeoutTimer")
            timeoutJob?.cancel(null)
            timeoutJob = null
        }
    }

    /**
     * Example: progress 50 starts the 10 s timer. Progress 85 three seconds later cancels it and
     * schedules the 4 s debounced action instead, so this controller never calls onTimeout for
     * that load.
     */
    fun updateTimer(progress: Int) {
        val tag = "CommonWebviewClient"
        Logger2.printLog(Log.VERBOSE, tag, "[webView/timeout] ${viewModel.getKey()} updateTimeoutTimer $progress")
        cancelAfterTimeout()
        cancelTimer()
        if (progress >= 80) {
            cancelTimer()
            AppExecutor.debounceByKeyDelay(
                viewModel.jobKey(EventType.GET_LAST_WEBVIEW_PROGRESS_EVENT),
                4000L,
                ActionRunnable(this, 21)
            )
        } else {
            val timerName = viewModel.getKey()
            timeoutJob = if (10000L <= 0) {
                Logger2.printLog(Log.INFO, tag, "[webView/progress] " + viewModel.getKey() + " timeout occured")
                timeoutCallback.onTimeout()
                null
            } else {
                // delay is a suspension point, so cancelTimer stops the loop within about 100 ms.
                // Elapsed time is measured with the wall clock.
                MailApplication.appScope.launch {
                    // Poll every 100 ms until the timeout has elapsed, then report it on the main thread.
                    val startTime = System.currentTimeMillis()
                    do {
                        val elapsed = System.currentTimeMillis() - startTime
                        Logger2.printLog(Log.VERBOSE, "Timer", "[$timerName] --- waiting --- $elapsed / 10000")
                        delay(100L)
                    } while (System.currentTimeMillis() - startTime < 10000L)
                    // Launched as a child of the timer job, so the callback runs on the main
                    // thread.
                    launch(Dispatchers.Main) {
                        Logger2.warn(tag, "[webView/progress] " + viewModel.getKey() + " timeout occured")
                        timeoutCallback.onTimeout()
                    }
                }
            }
        }
    }
}
