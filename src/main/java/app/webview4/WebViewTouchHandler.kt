/*
 * Scrolls a mail web view horizontally by hand from touches routed through its parent, and decides
 * when the enclosing pager may take the gesture. A down locks the pager, records the raw start
 * point and scroll X, and clears the move history. Each move stores a copy in a bounded queue,
 * judges from the oldest stored copy whether the gesture is mainly horizontal, and scrolls by the
 * raw finger offset. The pager is unlocked only when a horizontal gesture pushes the scroll past
 * either edge. Stored copies are recycled when they are evicted or at the next down.
 */
package app.webview4

import android.util.Log
import android.graphics.PointF
import android.view.MotionEvent
import app.ui.DisplayUtils
import app.queue2.LimitedSizeQueue
import app.read.load.PagerLocker
import app.ui.Logger2
import net.daum.android.mail.read.view.webview.MailContentWebView

class WebViewTouchHandler(
    val webView: MailContentWebView,
    val callback: PagerLocker
) : TouchEventListener {
    val touchSlop = DisplayUtils.dpToPx(webView.context, 3.0f)
    private var downScrollX = 0
    var downPoint = PointF(0f, 0f)

    /**
     * Set while a drag that started in the web view moves the parent scroller instead
     * (MailContentWebView.onTouchEvent).
     */
    var moveAtParentScroller = false
    /**
     * This bounded queue holds MotionEvent copies. It is built with ViewIdFilter.REMOVE_FIRST,
     * which drops the first element of a LinkedList when invoked.
     */
    private val eventHistory: LimitedSizeQueue = LimitedSizeQueue(ViewIdFilter.REMOVE_FIRST)
    /**
     * 0 means undecided since the last down, 1 means mainly vertical, and 2 means mainly
     * horizontal.
     */
    private var direction = 0
    private var scrollLocked = false

    /**
     * Despite its name, it handles both DOWN and MOVE. onTouchUp does the same work and differs
     * only in its log text.
     */
    override fun onTouchDown(event: MotionEvent?) {
        if (event == null) return
        // All other actions are ignored.
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                Logger2.printLog(Log.VERBOSE, "MailContentWebView", "[webview/move] move onParentTouchEvent ACTION_DOWN")
                handleDown(event)
            }
            MotionEvent.ACTION_MOVE -> {
                Logger2.printLog(Log.VERBOSE, "MailContentWebView", "[webview/move] move onParentTouchEvent ACTION_MOVE downPoint.x=${downPoint.x} downScrollX=$downScrollX event.rawX=${event.rawX}")
                handleMove(event)
            }
            else -> {
            }
        }
    }

    override fun onTouchUp(event: MotionEvent?) {
        if (event == null) return
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                Logger2.printLog(Log.VERBOSE, "MailContentWebView", "[webview/move] move onParentInterceptTouchEvent ACTION_DOWN")
                handleDown(event)
            }
            MotionEvent.ACTION_MOVE -> {
                Logger2.printLog(Log.VERBOSE, "MailContentWebView", "[webview/move] move onParentInterceptTouchEvent ACTION_MOVE downPoint.x=${downPoint.x} downScrollX=$downScrollX event.rawX=${event.rawX}")
                handleMove(event)
            }
            else -> {
            }
        }
    }

    private fun handleDown(event: MotionEvent) {
        // The pager is locked at every down. Only a horizontal move past an edge unlocks it.
        callback.lockPager(true)
        downPoint = PointF(event.rawX, event.rawY)
        downScrollX = webView.scrollX
        // Each stored event is a copy from MotionEvent.obtain, so it is recycled before the
        // history is cleared.
        eventHistory.forEach { (it as MotionEvent).recycle() }
        eventHistory.clear()
        direction = 0
        Logger2.printLog(Log.VERBOSE, "MailContentWebView", "[webview/move] setFirstDownPoint webview.scrollX=${webView.scrollX} downPoint=$downPoint")
    }

    /**
     * Records where a gesture started: the raw touch point and the web view's horizontal scroll.
     */
    fun recordDownPoint(event: MotionEvent) {
        // Unlike handleDown, this neither locks the pager nor clears the history or direction.
        downPoint = PointF(event.rawX, event.rawY)
        downScrollX = webView.scrollX
    }

    private fun handleMove(event: MotionEvent) {
        if (event.action == MotionEvent.ACTION_MOVE) {
            // Direction is decided only once the queue is full. Earlier moves keep the previous
            // value, which is 0 right after a down.
            if (eventHistory.isFull) {
                val first = eventHistory.getFirst() as MotionEvent
                // 2 when the gesture is mainly horizontal, 1 otherwise
                val cm = if (Math.abs(event.x - first.x) > Math.abs((event.y - first.y) * 3)) 2 else 1
                Logger2.verbose("[direction] $cm event-first (${first.x}, ${first.y}) diffX:${Math.abs(event.x - first.x)} diifY:${Math.abs(event.y - first.y)}")
                direction = cm
            }
            Logger2.verbose("[direction] add (${event.x}, ${event.y})")
            // When the queue is full, the oldest copy is read before addLast and recycled after
            // it. It then matches the entry the overflow drops.
            val evicted = if (eventHistory.isFull) eventHistory.getFirst() as MotionEvent else null
            eventHistory.addLast(MotionEvent.obtain(event))
            evicted?.recycle()
        }
        // The horizontal scroll range of the content. It is negative when the content is narrower
        // than the layout.
        val maxX = webView.contentWidth - webView.getLayoutWidth()
        // Moving the finger left scrolls right. Down at x 500 with scroll 100 and the finger now
        // at 420 gives 500 - 420 + 100 = 180.
        val newScrollX = (downPoint.x - event.rawX + downScrollX).toInt()
        // With maxX 150, a value of 180 becomes 150 and -20 becomes 0. A negative maxX always
        // gives 0.
        val clamped = if (newScrollX < 0 || newScrollX > maxX) {
            if (direction == 2) {
                // A mainly vertical gesture past an edge keeps the pager locked.
                callback.lockPager(false)
            }
            val b = maxOf(0, minOf(newScrollX, maxX))
            Logger2.printLog(Log.VERBOSE, "MailContentWebView", "[webview/move] out [0 - widthDiff] widthDiff:$maxX newScrollX:$b")
            b
        } else {
            Logger2.printLog(Log.VERBOSE, "MailContentWebView", "[webview/move] in [0 - widthDiff] widthDiff:$maxX newScrollX:$newScrollX")
            newScrollX
        }
        webView.scrollTo(clamped, webView.scrollY)
    }
}
