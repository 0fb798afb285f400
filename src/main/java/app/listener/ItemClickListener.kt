package app.listener

import android.view.View
import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import app.interaction.SettingsItem

/**
 * Accessibility delegate of a disabled settings row (the login info row while touch exploration
 * is on). The row's title and subtitle are set as its description before super fills in the node.
 */
class ItemClickListener(private val item: SettingsItem) : AccessibilityDelegateCompat() {
    override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfoCompat) {
        host.contentDescription = item.title + " " + item.subtitle
        super.onInitializeAccessibilityNodeInfo(host, info)
    }
}
