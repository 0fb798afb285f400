package app.util3

import android.content.Context
import android.view.View
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityManager
import android.view.accessibility.AccessibilityNodeInfo
import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.ViewCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat

/**
 * Helpers for screen readers: whether touch exploration (TalkBack) is on, and moving or refreshing
 * the accessibility focus.
 */
object AccessibilityUtils {

    /**
     * False for a null context and when the accessibility manager cannot be asked.
     */
    @JvmStatic
    fun isTouchExplorationEnabled(context: Context?): Boolean {
        if (context == null) return false
        return try {
            val manager = context.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager?
            manager != null && manager.isTouchExplorationEnabled
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Like [isTouchExplorationEnabled], but accessibility itself must be enabled too.
     */
    @JvmStatic
    fun isTouchExplorationActive(context: Context?): Boolean {
        if (context == null) return false
        return try {
            val manager = context.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager?
            manager != null && manager.isEnabled && manager.isTouchExplorationEnabled
        } catch (e: Exception) {
            false
        }
    }

    /**
     * The focus event goes through the view's message queue after 1000 ms, once the new content
     * is laid out.
     */
    @JvmStatic
    fun postAccessibilityRefresh(view: View) {
        view.postDelayed({ view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED) }, 1000L)
    }

    @JvmStatic
    fun requestAccessibilityFocus(view: View) {
        view.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null)
    }

    /**
     * The screen reader announces description as the view's role, for example "button".
     */
    @JvmStatic
    fun setAccessibilityDescription(view: View, description: String) {
        ViewCompat.setAccessibilityDelegate(view, object : AccessibilityDelegateCompat() {
            override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfoCompat) {
                super.onInitializeAccessibilityNodeInfo(host, info)
                info.roleDescription = description
            }
        })
    }
}
