package app.listener

import android.view.View
import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import app.interaction.SettingsItem

/**
 * Accessibility delegate of a disabled settings row (the login info row while touch exploration
 * is on). super is skipped, so only the row's title and subtitle are read out.
 */
class ItemClickListener(private val item: SettingsItem) : AccessibilityDelegateCompat() {
    override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfoCompat) {
        host.contentDescription = item.title + " " + item.subtitle
    }
}
