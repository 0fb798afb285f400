package app.setting

import android.view.View
import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import app.errors.SettingListAdapter
import app.interaction.SettingsItem
import net.daum.android.mail.R

/**
 * Accessibility delegate of a settings row with a switch. It is set again on each bind. A switch
 * that is checked but not clickable is announced through the row's content description instead of
 * as a checkable node.
 */
class SettingCheckListener(private val item: SettingsItem, private val adapter: SettingListAdapter) : AccessibilityDelegateCompat() {
    override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfoCompat) {
        if (!item.clickable && item.checked) {
            host.contentDescription = item.title + " " + adapter.resources.getString(R.string.accessibility_setting_checkbox_disable_checked)
        } else {
            info.isChecked = item.checked
            info.isCheckable = item.clickable
            info.isEnabled = item.clickable
        }
        super.onInitializeAccessibilityNodeInfo(host, info)
    }
}
