/*
 * Handles clicks on the theme settings rows. Modes 0 to 2 store that number as the app theme
 * preference, and any other mode flips the forced web view dark setting. Each branch then
 * refreshes the owning adapter so it shows the new choice.
 */
package app.settings

import android.view.View
import app.preference.PreferenceUtils
import app.setting.ui.SettingsItemAdapter
import app.update.EnvManager

internal class ThemeOptionClickListener(private val owner: SettingsItemAdapter, private val mode: Int): View.OnClickListener {
    override fun onClick(view: View) {
        // Any mode outside 0 to 2 goes to the else branch, where an unset value reads as true and
        // so is stored as false.
        when (mode) {
            0 -> {
                // Writes only when the stored theme differs, but the refresh runs either way.
                if (EnvManager.getInstance().appTheme != 0) {
                    PreferenceUtils.putInt(EnvManager.getInstance().application!!, 0, "default", "key_app_theme")
                }
                owner.refresh()
            }

            1 -> {
                if (EnvManager.getInstance().appTheme != 1) {
                    PreferenceUtils.putInt(EnvManager.getInstance().application!!, 1, "default", "key_app_theme")
                }
                owner.refresh()
            }
            2 -> {
                if (EnvManager.getInstance().appTheme != 2) {
                    PreferenceUtils.putInt(EnvManager.getInstance().application!!, 2, "default", "key_app_theme")
                }
                owner.refresh()
            }
            else -> {
                // Toggles the forced dark mode of web views
                PreferenceUtils.putBoolean(EnvManager.getInstance().application!!, "default", "key_app_webview_dark_force", PreferenceUtils.getBoolean(EnvManager.getInstance().application!!, "default", "key_app_webview_dark_force", true).not())
                owner.refresh()
            }
        }
    }
}
