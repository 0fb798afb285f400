package accessibility

import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent
import android.widget.Button
import android.widget.ScrollView
import androidx.core.widget.NestedScrollView
import androidx.drawerlayout.widget.DrawerLayout
import app.read.listener.ReadAttachmentFunction
import app.ui.Logger2
import app.view.animation.mapJoinOrEmpty
import app.view.c_2
import r3.g_2
import r3.m_2
import r3.p_2
import unnamed.CommonUtils

/**
 * Behaviour is fixed per instance by mode, and every override branches on it. Any mode without its
 * own branch falls through to the base class.
 */
class ViewAccessibilityDelegate : c_2 {
    constructor(mode: Int) : super() { this.mode = mode }
    // 0: nested scroll view, 1: drawer child, 2: logging view, otherwise: button.
    val mode : Int;

    override fun c(view: View, event: AccessibilityEvent) {
        when (mode) {
            0 -> {
                super.c(view, event)
                // Mode 0 must only be attached to a NestedScrollView, or this cast throws
                // ClassCastException.
                view as NestedScrollView
                event.className = ScrollView::class.java.name
                // A zero scroll range means the content fits, so the event is reported as not
                // scrollable.
                event.isScrollable = view.getScrollRange() > 0
                event.scrollX = view.getScrollX()
                event.scrollY = view.getScrollY()
                p_2.c(event, view.getScrollX())
                p_2.d(event, view.getScrollRange())
            }
            2 -> {
                super.c(view, event)
                val className = event.className
                val action = event.action
                val eventType = event.eventType
                val beforeText = event.beforeText
                val text : List<CharSequence> = event.text
                val mapJoinOrEmpty = mapJoinOrEmpty(text, ReadAttachmentFunction.INSTANCE_14)
                Logger2.printLog(2, "BaseView", "onInitializeAccessibilityEvent => " + className + " " + action + " " + eventType + " "+ beforeText + " "+mapJoinOrEmpty + " "+ event)
            }
            else -> {
                super.c(view, event)
            }
        }
    }

    override fun a(view: View, event: AccessibilityEvent): Boolean {
        when (mode) {
            2 -> {
                val className = event.className
                val action = event.action
                val eventType = event.eventType
                val beforeText = event.beforeText
                val text : List<CharSequence> = event.text
                val mapJoinOrEmpty = mapJoinOrEmpty(text, ReadAttachmentFunction.INSTANCE_13)
                Logger2.printLog(2, "BaseView", "dispatchPopulateAccessibilityEvent => " + className + " " + action + " " + eventType + " "+ beforeText + " "+mapJoinOrEmpty + " "+ event)
                // Mode 2 only logs here, and the event is still dispatched unchanged.
                return a.dispatchPopulateAccessibilityEvent(view, event)
            }
            else ->
                return a.dispatchPopulateAccessibilityEvent(view, event)
        }
    }

    override fun f(host: ViewGroup, child: View, event: AccessibilityEvent): Boolean {
        when (mode) {
            2 -> {
                val className = event.className
                val action = event.action
                val eventType = event.eventType
                val beforeText = event.beforeText
                val text : List<CharSequence> = event.text
                val mapJoinOrEmpty = mapJoinOrEmpty(text, ReadAttachmentFunction.INSTANCE_15)
                Logger2.printLog(2, "BaseView", "onRequestSendAccessibilityEvent => " + className + " " + action + " " + eventType + " "+ beforeText + " "+mapJoinOrEmpty + " "+ event)
                return a.onRequestSendAccessibilityEvent(host, child, event)
            }
            else ->
                return a.onRequestSendAccessibilityEvent(host, child, event)
        }
    }

    override fun h(host: View, eventType: Int) {
        when (mode) {
            2 -> {
                super.h(host, eventType)
                CommonUtils.logWithIds("sendAccessibilityEvent => eventType:", eventType, 2, "BaseView")
            }
            else ->
                super.h(host, eventType)
        }

    }

    override fun d(
        host: View,
        info: m_2
    ) {
        val mInfo = info.a
        when (mode) {
            0 -> {
                a.onInitializeAccessibilityNodeInfo(host, mInfo)
                host as NestedScrollView
                info.j(ScrollView::class.java.name)
                // Scroll actions are offered only on an enabled view with overflow. Backward ones
                // need scrollY above 0, and forward ones need scrollY below the range.
                if (host.isEnabled()) {
                    val scrollRange: Int = host.getScrollRange()
                    if (scrollRange > 0) {
                        info.p(true)
                        if (host.getScrollY() > 0) {
                            info.b(g_2.k)
                            info.b(g_2.o)
                        }
                        if (host.getScrollY() < scrollRange) {
                            info.b(g_2.j)
                            info.b(g_2.q)
                        }
                    }
                }
            }
            1 -> {
                a.onInitializeAccessibilityNodeInfo(host, mInfo)
                // When DrawerLayout.j(host) is false, the node is detached from its parent.
                if (!DrawerLayout.j(host)) {
                    info.b = -1
                    mInfo.setParent(null as View?)
                }
            }
            2 -> {
                a.onInitializeAccessibilityNodeInfo(host, mInfo)

                val className = mInfo.className
                val inputType = mInfo.inputType
                val g = info.g()
                val hintText = mInfo.hintText
                val contentDescription = mInfo.contentDescription
                Logger2.printLog(2, "BaseView", "onInitializeAccessibilityNodeInfo => " + className + " " + inputType + " " + g + " "+ hintText + " "+contentDescription )
                // Sets the value read from info.g() with a fixed suffix appended.
                info.q("${info.g()} 간편답장")
            }
            else -> {
                a.onInitializeAccessibilityNodeInfo(host, mInfo)
                // All other modes present the host to accessibility services as a Button.
                info.j(Button::class.java.name)
            }
        }

    }

    override fun g(
        host: View,
        action: Int,
        args: Bundle?
    ): Boolean {
        return when (mode) {
            0 -> {
                var result = true
                // Scrolling happens here only when the base delegate did not handle the action.
                if (!super.g(host, action, args)) {
                    host as NestedScrollView
                    result = run l1@{
                        if (!host.isEnabled()) {
                            return@l1 false
                        }
                        var viewportHeight: Int = host.getHeight()
                        val scrollRange: Rect = Rect()
                        // An untransformed, partly clipped view pages by its visible height. For
                        // example, height 1000 with 600 visible pages by 600 minus padding.
                        if (host.getMatrix().isIdentity() && host.getGlobalVisibleRect(scrollRange)) {
                            viewportHeight = scrollRange.height()
                        }
                        // 4096 and 8192 are the AccessibilityNodeInfo scroll-forward and
                        // scroll-backward action IDs. Forward and the scroll-down ID share the
                        // downward path below.
                        if (action != 4096) {
                            if (action == 8192 || action == android.R.id.accessibilityActionScrollUp) {
                                val bottomtop: Int = viewportHeight - host.getPaddingBottom() - host.getPaddingTop()
                                val targetScrollY: Int =
                                    Math.max(host.getScrollY() - bottomtop, 0)
                                if (targetScrollY != host.getScrollY()) {
                                    // Both arguments are offsets from the current position, which
                                    // also returns horizontal scroll to 0.
                                    host.u(
                                        0 - host.getScrollX(),
                                        targetScrollY - host.getScrollY(),
                                        true
                                    )
                                    return@l1 true
                                }
                                // Already at the top, so the action is reported as unhandled.
                                return@l1 false
                            }
                            if (action != android.R.id.accessibilityActionScrollDown) {
                                // Any other action is not handled in mode 0.
                                return@l1 false
                            }
                        }
                        val bottomtop: Int = viewportHeight - host.getPaddingBottom() - host.getPaddingTop()
                        // Clamped to the range, so scrollY 800 with a page of 500 and a range of
                        // 1000 gives 1000.
                        val targetScrollY: Int = Math.min(
                            host.getScrollY() + bottomtop,
                            host.getScrollRange()
                        )
                        if (targetScrollY != host.getScrollY()) {
                            host.u(
                                0 - host.getScrollX(),
                                targetScrollY - host.getScrollY(),
                                true
                            )
                            return@l1 true
                        }
                        false
                    }
                }
                result
            }
            else -> super.g(host, action, args)
        }
    }
}
