/*
 * Keeps a mail web view's layout height and its enclosing ReadScrollView's scroll position in step
 * with the web view's zoom scale. WebView scale callbacks enter onScaleChanged, which skips scales
 * near 0.01 or 0.02 and records recent deltas in zoom mode 1. It then hands the change to
 * fitHeightByScaleChange, which moves the parent scroll and may post layoutAtZoomOver; that calls
 * adaptHeight to resize the web view to the larger of its scaled content and the space left under
 * the header. zoomToggle zooms to twice or back to the initial scale stored in scaleByState, and
 * onDestroy releases the event subscription.
 */
package net.daum.android.mail.read.view.webview.component.delegator

import android.util.Log
import android.graphics.Bitmap
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import app.webview3.BaseWebViewClient
import io.reactivex.disposables.CompositeDisposable
import app.folder.AppExecutor
import kotlinx.coroutines.launch
import app.read.load.LoadState
import app.state.MailContentWebViewManager
import app.download4.ActionLambda
import net.daum.android.mail.R
import net.daum.android.mail.common.view.ReadScrollView
import net.daum.android.mail.read.view.webview.MailContentWebView
import app.ui.Logger2
import app.ui.DisplayUtils
import app.view.animation.findRootViewGroup
import app.view.animation.isAlmostEqual
import util.tryIgnore
import common.tryOrNull
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 컨텐츠 높이 관리
 */
class WebViewSizeProxy(val webView: MailContentWebView, val webViewManager: MailContentWebViewManager) :
    BaseWebViewClient(), DefaultLifecycleObserver {

    /**
     * Scope of the hosting activity; adaptHeight launches its completion callback here, so the
     * callback is tied to that activity's lifecycle.
     */
    private val lifecycleScope: LifecycleCoroutineScope
    /**
     * Last newScale that differed from oldScale in onScaleChanged; stays 0 until the first real
     * change and is not cleared by reset.
     */
    var lastScale: Float = 0f
    /**
     * How many near-0.01/0.02 scales were skipped since the last onPageStarted or reset; once it
     * reaches 3, further tiny scales are processed like any other.
     */
    private var invalidScaleCount: Int = 0
    /**
     * Set just before changeLayoutHeight and cleared in the launched coroutine; a call to
     * adaptHeight while it is set only logs and still resizes.
     */
    var isHeightChanging: Boolean = false
    var simpleReplyShown = false
    val viewSettings = webViewManager.viewModel
    private val disposables = CompositeDisposable()
    val scrollView: ReadScrollView
    val headerView: ViewGroup
    private val contentGroup: ViewGroup

    init {
        lifecycleScope = webViewManager.activity.lifecycleScope
        // Both lookups walk up from the web view and cast the result directly, so construction
        // expects a ReadScrollView ancestor and a view whose grandparent is that scroll view.
        scrollView = webView.findRootViewGroup { it is ReadScrollView } as ReadScrollView
        // The header's top is the scroll offset fitHeightByScaleChange compares against to tell
        // whether the header is still in reach above the content.
        headerView = webView.findRootViewGroup { it.parent?.parent is ReadScrollView } as ViewGroup
        contentGroup = webViewManager.rootView
    }

    /**
     * Keyed by the result of ignoreLoaded.not() && state.isLoaded, so at most two entries exist:
     * one for the loaded state and one for everything else.
     */
    val heightByState = mutableMapOf<Boolean, Int>() // <loaded, height>
    val scaleByState = mutableMapOf<Boolean, Float>()
    /**
     * Mode 1 turns on the delta history and lets scale fitting run before loading finishes; 2 is
     * the default that reset restores.
     */
    var zoomMode = 2
    /**
     * Set by zoomToggle and consumed once with compareAndSet, so only the first growing scale
     * change after a toggle scrolls to top.
     */
    private val zoomPending = AtomicBoolean(false)

    init {
        webViewManager.activity.lifecycle.addObserver(this)
        disposables.add(webViewManager.observeEvent(ActionLambda(this, 8)))
    }

    private val scaleHistory = ScaleHistory()

    /**
     * Holds at most the four newest scale deltas, filled only while zoomMode is 1 and emptied
     * otherwise.
     */
    private class ScaleHistory {
        val deltas = ArrayList<Float>()
    }

    fun layoutAtZoomOver() {
        if (webView.state.isFinished) {
            Logger2.info(
                "WebViewZoomProxy",
                "${logPrefix()} layoutAtZoomOver start parentY:${scrollView.scrollY} scrollY:${webView.scrollY} ${describeVisibleRect()}"
            )
            // Both offsets are captured before resizing so the callback can compute where the
            // parent would sit after the web view's own scroll moved.
            val webY = webView.scrollY
            val py = scrollView.scrollY
            adaptHeight {
                val parentY = py + webView.scrollY - webY
                Logger2.info(
                    "WebViewZoomProxy",
                    "${logPrefix()} layoutAtZoomOver restore parentY:$parentY expect:$py ${describeVisibleRect()} expect:${webView.height}"
                )
            }
        }
    }

    /**
     * 웹뷰 높이를 컨텐츠 높이에 맞춘 뒤 afterAdapting을 호출한다.
     */
    fun adaptHeight(afterAdapting: () -> Unit) {
        viewSettings.let {
            val simpleReply = it.isReady()
            val context = it.appContext
            // Space below the header minus a 20dp margin; if reading the views throws, the default
            // height dimension is used instead.
            var height = tryOrNull {
                (contentGroup.height - headerView.top - DisplayUtils.dpToPxInt(context, 20))
            } ?: (context.resources.getDimensionPixelSize(R.dimen.read_webview_default_height))
            Logger2.printLog(Log.VERBOSE, "WebViewZoomProxy", "${logPrefix()} calculateHeight height=$height")

            // When the view model reports ready, the simple-reply bar's height is taken out of the
            // available space.
            if (simpleReply) {
                height -= context.resources.getDimensionPixelSize(R.dimen.simple_reply_layout_height)
                Logger2.printLog(Log.VERBOSE, "WebViewZoomProxy", "${logPrefix()} calculateHeight (simpleReply) height=$height")
            }

            val minHeight = context.resources.getDimensionPixelSize(R.dimen.read_webview_min_height)
            height = height.coerceAtLeast(minHeight)
            Logger2.printLog(Log.VERBOSE, "WebViewZoomProxy", "${logPrefix()} calculate (minHeight) height=$height")

            // Content never gets less than the available space; for example available 1490 px and
            // scaled content 1200 px gives 1490, while content 3000 px gives 3000.
            val changingHeight = webView.getScaledContentHeight().coerceAtLeast(height)
            Logger2.printLog(Log.VERBOSE, "WebViewZoomProxy", "${logPrefix()} adaptHeight to $changingHeight (current:$height)")
            if (isHeightChanging) {
                Logger2.debug("WebViewZoomProxy", "${logPrefix()} already changing height")
            }
            isHeightChanging = true
            webView.changeLayoutHeight(changingHeight)
            // afterAdapting runs only after isHeightChanging is cleared, so the callback sees the
            // height change as done.
            lifecycleScope.launch {
                isHeightChanging = false
                afterAdapting()
            }
        }
    }

    fun heightOf(state: LoadState, ignoreLoaded: Boolean): Int {
        // With ignoreLoaded true the key is always false; with it false, a loaded state reads the
        // true entry. Missing entries give 0.
        return heightByState[ignoreLoaded.not() && state.isLoaded] ?: 0
    }

    fun scaleOf(state: LoadState, ignoreLoaded: Boolean): Float {
        return scaleByState[ignoreLoaded.not() && state.isLoaded] ?: 0f
    }

    /** 확대 안했으면 1f */
    fun zoomFactor(): Float {
        // Stored initial scale divided by the current scale: initial 2.0 and current 4.0 gives
        // 0.5, meaning zoomed in twice.
        return scaleOf(webView.state, webView.loadParam.preLoading) / webView.scale
    }

    fun describeVisibleRect(): String {
        val totalHeight = webView.resources.displayMetrics.heightPixels
        // Screen height minus the scroll view's height, reported only as a diagnostic offset.
        val parentY = totalHeight - scrollView.height
        val offsets = intArrayOf(0, 0)
        val screenRect = Rect()
        webView.getLocalVisibleRect(screenRect)
        webView.getLocationOnScreen(offsets)
        return "offset:$parentY loc:${offsets[1]} rect-top:${screenRect.top} h:${screenRect.height()} $screenRect"
    }

    fun logPrefix() = "[webView/Height] " + viewSettings.getKey()

    /**
     * Clears per-content zoom state; the delta history, zoomPending and lastScale keep their
     * values.
     */
    fun reset() {
        zoomMode = 2
        invalidScaleCount = 0
        heightByState.clear()
        scaleByState.clear()
        simpleReplyShown = false
    }

    private fun fitHeightByScaleChange(newScale: Float, oldScale: Float) {
        val oldContentHeight = webView.scaledHeightOf(oldScale)
        val contentHeight = webView.scaledHeightOf(newScale)
        val py = scrollView.scrollY

        // 최근 변화량 중 이번 변화와 같은 방향인 개수
        val inverseCount = scaleHistory.deltas.count { (newScale - oldScale) * it > 0 }
        // Drops oscillating pinches: with deltas +0.1, -0.1, +0.1, -0.1 and a positive change,
        // only 2 share its sign, so the change is ignored. With fewer than four entries nothing is
        // dropped.
        if (scaleHistory.deltas.size >= 4 && inverseCount <= 2) {
            Logger2.printLog(
                Log.WARN, "WebViewZoomProxy",
                "${logPrefix()} fitHeightByScaleChange  ignored scale-old:$oldScale => scale-new: $newScale" +
                        " oldContentHeight=$oldContentHeight" +
                        " => contentHeight=$contentHeight lastLoadedHeight=${webView.getLastLoadedHeight()} state=${webView.state}"
            )
            return
        }
        Logger2.printLog(
            Log.VERBOSE, "WebViewZoomProxy",
            "${logPrefix()} fitHeightByScaleChange  scale-old:$oldScale => scale-new: $newScale" +
                    " oldContentHeight=$oldContentHeight" +
                    " => contentHeight=$contentHeight lastLoadedHeight=${webView.getLastLoadedHeight()} state=${webView.state}"
        )

        val isZoomOne = webView.webViewSizeProxy?.zoomMode == 1
        // Half of the content height change; zero counts as growth, so equal heights take the
        // first branch when the header is still above the scroll.
        val diffHeight = (contentHeight - oldContentHeight) / 2f
        if (diffHeight >= 0 && py < headerView.top) {
            val wy = webView.scrollY
            // After a zoomToggle the parent jumps to the top; otherwise a scrolled web view pushes
            // the parent down by 1.5 times its own scroll, e.g. py 100 and wy 200 give 400.
            if (zoomPending.compareAndSet(true, false)) {
                Logger2.printLog(Log.VERBOSE, "WebViewZoomProxy", "${logPrefix()} zoom (scale changed) diffHeight=$diffHeight py=$py zoom:$isZoomOne")
                webViewManager.scrollToTop()
            } else {
                Logger2.printLog(
                    Log.VERBOSE, "WebViewZoomProxy",
                    "${logPrefix()} zoom (with header) diffHeight=$diffHeight webViewScrollY=$wy py=$py zoom:$isZoomOne " +
                            "newScale:$newScale oldScale:$oldScale density:${newScale / oldScale} / ${oldScale / newScale}"
                )
                if (wy != 0) {
                    val y = py + (wy * 1.5f).toInt()
                    webViewManager.scrollToPosition(y)
                }
            }

            val headlerLocation = intArrayOf(0, 0)
            headerView.getLocationInWindow(headlerLocation)
            // Header bottom and content group bottom in window coordinates; totalHeight and
            // parentHeight below feed only the log text.
            val headerY = headlerLocation[1] + headerView.height
            val contentGroupLocation = intArrayOf(0, 0)
            contentGroup.getLocationInWindow(contentGroupLocation)
            val rootY = contentGroupLocation[1] + contentGroup.height
            val totalHeight = headerView.top - py + contentHeight
            val parentHeight = contentGroup.let {
                val simpleReplyHeight = it.findViewById<ViewGroup>(R.id.simple_reply_group)?.let {
                    if (it.visibility == View.VISIBLE) {
                        it.height
                    } else {
                        0
                    }
                } ?: 0
                contentGroup.bottom + simpleReplyHeight
            }
            // When the header's bottom sits at or above the content group's bottom, a relayout is
            // posted to the main thread rather than run inside the scale callback.
            if (headerY <= rootY) {
                Logger2.printLog(
                    Log.VERBOSE, "WebViewZoomProxy",
                    "${logPrefix()} zoom (with header, smaller contentHeight than scrollview $totalHeight // $parentHeight"
                )
                AppExecutor.runMainPosted {
                    layoutAtZoomOver()
                }
            } else {
                Logger2.printLog(
                    Log.VERBOSE, "WebViewZoomProxy",
                    "${logPrefix()} zoom (with header, bigger contentHeight than scrollview $totalHeight // $parentHeight"
                )
            }
        } else if (diffHeight < 0) {
            // Scales the parent offset by the shrink ratio and halves it: new 1.0, old 2.0, py 800
            // gives 200, applied only while the web view itself is at scroll 0.
            val wy = (newScale / oldScale * py / 2).toInt()
            Logger2.printLog(
                Log.VERBOSE, "WebViewZoomProxy",
                "${logPrefix()} zoom (shrink) diffHeight=$diffHeight py=$py to $wy when webView y=${webView.scrollY}"
            )
            if (webView.scrollY == 0) {
                webViewManager.scrollToPosition(wy)
            }
        } else {
            // Growth with the parent scrolled past the header top leaves all scrolling to the web
            // view.
            Logger2.printLog(
                Log.VERBOSE, "WebViewZoomProxy",
                "${logPrefix()} zoom (webView only) diffHeight=$diffHeight py=$py top=${headerView.top} webView y=${webView.scrollY}"
            )
        }
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        // Disposal is wrapped so an exception while releasing the subscription does not escape the
        // lifecycle callback.
        if (!(disposables.isDisposed)) {
            tryIgnore { disposables.dispose() }
        }
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        // Each new page gets its own allowance of three skipped tiny scales.
        invalidScaleCount = 0
    }

    // 0.01, 0.02 배율은 비정상 값으로 보고 페이지당 3회까지 무시한다.
    override fun onScaleChanged(view: WebView, oldScale: Float, newScale: Float) {
        super.onScaleChanged(view, oldScale, newScale)
        // An invalid old scale is not skipped here but blocks the fitting step below.
        val newScaleInvalid = newScale.isAlmostEqual(0.01f) || newScale.isAlmostEqual(0.02f)
        val oldScaleInvalid = oldScale.isAlmostEqual(0.01f) || oldScale.isAlmostEqual(0.02f)
        // Counts 0, 1 and 2 pass this test, so three tiny scales per page are dropped; the fourth
        // continues.
        if (newScaleInvalid && invalidScaleCount <= 2) {
            invalidScaleCount++
            Logger2.printLog(Log.VERBOSE, "CommonWebviewClient", "${logPrefix()} onScaleChanged invalid scale:$newScale")
            return
        }
        if (zoomMode == 1) {
            with(scaleHistory) {
                deltas.also {
                    // Oldest delta is removed before adding, keeping the list at four entries.
                    if (it.size >= 4) {
                        it.removeFirst()
                    }
                }.add(newScale - oldScale)
            }
        } else {
            scaleHistory.deltas.clear()
        }
        if (oldScale != newScale) {
            Logger2.printLog(Log.VERBOSE, "CommonWebviewClient", "${logPrefix()} onScaleChanged old:$oldScale new:$newScale")
            lastScale = newScale
            // Fitting needs a usable old scale and either a finished load or zoom mode 1.
            if (!oldScaleInvalid && (webView.state.isFinished ||
                        webView.webViewSizeProxy?.zoomMode == 1)
            ) {
                fitHeightByScaleChange(newScale, oldScale)
            }
        } else {
            Logger2.printLog(Log.VERBOSE, "CommonWebviewClient", "${logPrefix()} onScaleChanged same ignore($newScale)")
        }
    }

    // mode 1, 2: 초기 배율의 2배로, 그 외: 초기 배율로
    fun zoomToggle(mode: Int) {
        // Without a loaded state or a stored initial scale, zoomFactor has no base, so toggling is
        // refused.
        if ((webView.state.isLoaded.not() || scaleOf(
                webView.state,
                webView.loadParam.preLoading
            ) == 0f)
        ) {
            Logger2.printLog(
                Log.WARN, "WebViewZoomProxy",
                "${logPrefix()} zoom ignored by state=${webView.state} or initScale=0 ${scaleOf(webView.state, webView.loadParam.preLoading)}"
            )
            return
        }

        if (mode == 1 || mode == 2) {
            if (zoomFactor().isAlmostEqual(0.5f).not()) {
                zoomPending.set(true)
                // Multiplies the current scale so it becomes twice the initial: factor 1 gives
                // zoomBy(2); factor 0.8 (initial 2.0, current 2.5) gives zoomBy(1.6), reaching
                // 4.0.
                webView.zoomBy((zoomFactor() * 2).coerceAtLeast(0.02f))
                // Relayout is scheduled after the delay so it runs once the scale change has had
                // time to arrive.
                AppExecutor.runMainDelayed(DEFAULT_ON_SCALE_CHANGED_DELAY) {
                    layoutAtZoomOver()
                }
                Logger2.printLog(Log.VERBOSE, "WebViewZoomProxy", "${logPrefix()} zoom2x ratio=${(zoomFactor() * 2).coerceAtLeast(0.02f)}")
            } else {
                Logger2.printLog(Log.VERBOSE, "WebViewZoomProxy", "${logPrefix()} zoom2x ignored by zoomFactor=0.5 ${zoomFactor()}")
            }
        } else {
            if (zoomFactor().isAlmostEqual(1f).not()) {
                zoomPending.set(true)
                // Returns to the initial scale: factor 0.5 gives zoomBy(0.5), taking 4.0 back to
                // 2.0; the factor is bounded to 0.02–100.
                webView.zoomBy(zoomFactor().coerceIn(0.02f, 100f))
                AppExecutor.runMainDelayed(DEFAULT_ON_SCALE_CHANGED_DELAY) {
                    layoutAtZoomOver()
                }
                Logger2.printLog(Log.VERBOSE, "WebViewZoomProxy", "${logPrefix()} zoom1x ratio=${zoomFactor().coerceAtLeast(0.02f)}")
            } else {
                Logger2.printLog(Log.VERBOSE, "WebViewZoomProxy", "${logPrefix()} zoom1x ignored by zoomFactor=1 ${zoomFactor()}")
            }
        }
    }

    companion object {
        const val STATE_NONE = 0

        /** 스케일 이벤트 체크 인터벌 */
        const val DEFAULT_ON_SCALE_CHANGED_DELAY = 100L
    }
}
