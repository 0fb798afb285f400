/*
 * Adjusts how a view presents itself to accessibility services, with one delegate whose behaviour
 * is picked by the integer mode fixed at construction. In mode 0 a NestedScrollView is reported as
 * a ScrollView: events and node info carry its scroll position and range, the node offers up or
 * down actions only where there is room to move, and scroll actions move it by one padded viewport
 * page. Mode 1 detaches hidden children from their parent node, mode 2 writes verbose logs and
 * appends a fixed suffix to node text, and any other mode reports the view as a Button. The
 * private scrollRange helper supplies the same range to the event, node and action paths, and
 * every override still calls the base implementation.
 */
package accessibility

import android.util.Log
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
import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat.AccessibilityActionCompat
import androidx.core.view.accessibility.AccessibilityRecordCompat
import unnamed.CommonUtils

class ViewAccessibilityDelegate : AccessibilityDelegateCompat {
    /**
     * The mode is set once here and never changes, so one instance keeps the same behaviour for
     * its whole life.
     */
    constructor(mode: Int) : super() { this.mode = mode }
    // 0: nested scroll view, 1: drawer child, 2: logging view, otherwise: button.
    val mode : Int;

    /**
     * In every mode the base implementation fills the event first, and the mode-specific fields
     * are then written over or read from it.
     */
    override fun onInitializeAccessibilityEvent(view: View, event: AccessibilityEvent) {
        when (mode) {
            0 -> {
                super.onInitializeAccessibilityEvent(view, event)
                // Mode 0 assumes the host is a NestedScrollView; on any other view this cast
                // throws ClassCastException.
                view as NestedScrollView
                event.className = ScrollView::class.java.name
                // The event is scrollable only when the content is taller than the padded
                // viewport, so content that fits gives a range of 0 and is not scrollable.
                event.isScrollable = scrollRange(view) > 0
                event.scrollX = view.getScrollX()
                event.scrollY = view.getScrollY()
                AccessibilityRecordCompat.setMaxScrollX(event, view.getScrollX())
                AccessibilityRecordCompat.setMaxScrollY(event, scrollRange(view))
            }
            2 -> {
                super.onInitializeAccessibilityEvent(view, event)
                val className = event.className
                val action = event.action
                val eventType = event.eventType
                val beforeText = event.beforeText
                val text : List<CharSequence> = event.text
                // Each text item goes through ReadAttachmentFunction.INSTANCE_14 and the results
                // are combined by mapJoinOrEmpty for the log line; the event itself is not
                // changed.
                val mapJoinOrEmpty = text.mapJoinOrEmpty { ReadAttachmentFunction.INSTANCE_14.invoke(it) }
                Logger2.printLog(Log.VERBOSE, "BaseView", "onInitializeAccessibilityEvent => " + className + " " + action + " " + eventType + " "+ beforeText + " "+mapJoinOrEmpty + " "+ event)
            }
            else -> {
                super.onInitializeAccessibilityEvent(view, event)
            }
        }
    }

    /**
     * Only mode 2 logs here, and it logs before the base call, so the logged text is the text
     * before the base implementation populates the event.
     */
    override fun dispatchPopulateAccessibilityEvent(view: View, event: AccessibilityEvent): Boolean {
        when (mode) {
            2 -> {
                val className = event.className
                val action = event.action
                val eventType = event.eventType
                val beforeText = event.beforeText
                val text : List<CharSequence> = event.text
                val mapJoinOrEmpty = text.mapJoinOrEmpty { ReadAttachmentFunction.INSTANCE_13.invoke(it) }
                Logger2.printLog(Log.VERBOSE, "BaseView", "dispatchPopulateAccessibilityEvent => " + className + " " + action + " " + eventType + " "+ beforeText + " "+mapJoinOrEmpty + " "+ event)
                return super.dispatchPopulateAccessibilityEvent(view, event)
            }
            else ->
                return super.dispatchPopulateAccessibilityEvent(view, event)
        }
    }

    /**
     * In mode 2 the child's event is logged, and the base result still decides whether it travels
     * further up.
     */
    override fun onRequestSendAccessibilityEvent(host: ViewGroup, child: View, event: AccessibilityEvent): Boolean {
        when (mode) {
            2 -> {
                val className = event.className
                val action = event.action
                val eventType = event.eventType
                val beforeText = event.beforeText
                val text : List<CharSequence> = event.text
                val mapJoinOrEmpty = text.mapJoinOrEmpty { ReadAttachmentFunction.INSTANCE_15.invoke(it) }
                Logger2.printLog(Log.VERBOSE, "BaseView", "onRequestSendAccessibilityEvent => " + className + " " + action + " " + eventType + " "+ beforeText + " "+mapJoinOrEmpty + " "+ event)
                return super.onRequestSendAccessibilityEvent(host, child, event)
            }
            else ->
                return super.onRequestSendAccessibilityEvent(host, child, event)
        }
    }

    /**
     * Mode 2 logs only after the base call has sent the event.
     */
    override fun sendAccessibilityEvent(host: View, eventType: Int) {
        when (mode) {
            2 -> {
                super.sendAccessibilityEvent(host, eventType)
                CommonUtils.logWithIds("sendAccessibilityEvent => eventType:", eventType, Log.VERBOSE, "BaseView")
            }
            else ->
                super.sendAccessibilityEvent(host, eventType)
        }

    }

    override fun onInitializeAccessibilityNodeInfo(
        host: View,
        info: AccessibilityNodeInfoCompat
    ) {
        // This framework node is read only in the mode 2 branch, for the fields that are logged.
        val mInfo = info.unwrap()
        when (mode) {
            0 -> {
                super.onInitializeAccessibilityNodeInfo(host, info)
                host as NestedScrollView
                info.className = ScrollView::class.java.name
                if (host.isEnabled()) {
                    // Actions are offered only for an enabled host with a positive range, so
                    // content that fits gets neither a scrollable flag nor any scroll actions.
                    val scrollRange: Int = scrollRange(host)
                    if (scrollRange > 0) {
                        info.isScrollable = true
                        // Backward and up are offered only when the view is below the top, and
                        // forward and down only while scrollY is under the range; at scrollY 0
                        // with range 500, only the forward and down actions are added.
                        if (host.getScrollY() > 0) {
                            info.addAction(AccessibilityActionCompat.ACTION_SCROLL_BACKWARD)
                            info.addAction(AccessibilityActionCompat.ACTION_SCROLL_UP)
                        }
                        if (host.getScrollY() < scrollRange) {
                            info.addAction(AccessibilityActionCompat.ACTION_SCROLL_FORWARD)
                            info.addAction(AccessibilityActionCompat.ACTION_SCROLL_DOWN)
                        }
                    }
                }
            }
            1 -> {
                super.onInitializeAccessibilityNodeInfo(host, info)
                // A child hidden from accessibility (importance "no" or "no, hide descendants") is
                // detached from its parent, as DrawerLayout does for its children.
                val importance = host.importantForAccessibility
                if (importance == View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS || importance == View.IMPORTANT_FOR_ACCESSIBILITY_NO) {
                    info.setParent(null as View?)
                }
            }
            2 -> {
                super.onInitializeAccessibilityNodeInfo(host, info)

                val className = mInfo.className
                val inputType = mInfo.inputType
                val g = info.text
                val hintText = mInfo.hintText
                val contentDescription = mInfo.contentDescription
                // The log runs before the suffix is added, so it shows the node text as the base
                // implementation left it.
                Logger2.printLog(Log.VERBOSE, "BaseView", "onInitializeAccessibilityNodeInfo => " + className + " " + inputType + " " + g + " "+ hintText + " "+contentDescription )
                // Sets the node's text with a fixed suffix appended.
                info.text = if (info.text == null) "간편답장" else "${info.text} 간편답장"
            }
            else -> {
                super.onInitializeAccessibilityNodeInfo(host, info)
                // Every mode other than 0, 1 and 2 keeps the base node and only changes the
                // reported class name.
                info.className = Button::class.java.name
            }
        }

    }

    /**
     * Only mode 0 handles scrolling itself, and then only for actions the base implementation
     * turns down.
     */
    override fun performAccessibilityAction(
        host: View,
        action: Int,
        args: Bundle?
    ): Boolean {
        return when (mode) {
            0 -> {
                // This stays true when the base implementation has already handled the action.
                var result = true
                if (!super.performAccessibilityAction(host, action, args)) {
                    host as NestedScrollView
                    result = run l1@{
                        if (!host.isEnabled()) {
                            return@l1 false
                        }
                        // The page size starts as the full view height.
                        var viewportHeight: Int = host.getHeight()
                        val scrollRange: Rect = Rect()
                        // If the view is untransformed and partly on screen, only its visible
                        // height counts as the page; if no part is visible, the full height stays.
                        if (host.getMatrix().isIdentity() && host.getGlobalVisibleRect(scrollRange)) {
                            viewportHeight = scrollRange.height()
                        }
                        // Action 4096 skips this block and scrolls forward, 8192 or scroll-up
                        // scrolls backward, scroll-down also scrolls forward, and any other action
                        // returns false.
                        if (action != 4096) {
                            if (action == 8192 || action == android.R.id.accessibilityActionScrollUp) {
                                // With a viewport of 1000, top padding 20 and bottom padding 30,
                                // one page is 950.
                                val bottomtop: Int = viewportHeight - host.getPaddingBottom() - host.getPaddingTop()
                                val targetScrollY: Int =
                                    Math.max(host.getScrollY() - bottomtop, 0)
                                if (targetScrollY != host.getScrollY()) {
                                    // The x delta of -scrollX also brings any horizontal scroll
                                    // back to 0.
                                    host.smoothScrollBy(
                                        0 - host.getScrollX(),
                                        targetScrollY - host.getScrollY()
                                    )
                                    return@l1 true
                                }
                                return@l1 false
                            }
                            if (action != android.R.id.accessibilityActionScrollDown) {
                                return@l1 false
                            }
                        }
                        val bottomtop: Int = viewportHeight - host.getPaddingBottom() - host.getPaddingTop()
                        // Forward scrolling stops at the scroll range: with range 1500, scrollY
                        // 1200 and a 950 page the target is 1500, so the view moves by 300.
                        val targetScrollY: Int = Math.min(
                            host.getScrollY() + bottomtop,
                            scrollRange(host)
                        )
                        if (targetScrollY != host.getScrollY()) {
                            host.smoothScrollBy(
                                0 - host.getScrollX(),
                                targetScrollY - host.getScrollY()
                            )
                            return@l1 true
                        }
                        // The view is already at the end, so false is returned and nothing
                        // scrolls.
                        false
                    }
                }
                result
            }
            else -> super.performAccessibilityAction(host, action, args)
        }
    }

    /** How far the scroll view's content can scroll down (0 when it fits), as NestedScrollView counts it. */
    private fun scrollRange(view: NestedScrollView): Int {
        // Without a child there is nothing to scroll.
        if (view.childCount == 0) return 0
        val child = view.getChildAt(0)
        // The first child must have margin layout params, or this cast throws.
        val lp = child.layoutParams as ViewGroup.MarginLayoutParams
        // Only the first child is measured, and its margins count toward the content height.
        val childSize = child.height + lp.topMargin + lp.bottomMargin
        val parentSpace = view.height - view.paddingTop - view.paddingBottom
        // A child of height 2000 with margins of 10 and 10 in a view of height 800 with paddings
        // of 20 and 20 gives 2020 - 760 = 1260.
        return Math.max(0, childSize - parentSpace)
    }
}
