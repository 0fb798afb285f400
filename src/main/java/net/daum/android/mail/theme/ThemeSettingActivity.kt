/*
 * Settings screen for the app theme, with its items supplied by SettingsItemAdapter. onCreate
 * records the theme in use. finish compares it with the current value, and when they differ it
 * reapplies the night mode, has ServiceLocator refresh the theme and restarts the app through its
 * splash screen.
 */
package net.daum.android.mail.theme

import android.os.Bundle
import app.errors.SettingListAdapter
import app.folder.AppUtils
import app.search.ui.ServiceLocator
import app.settings.ThemeResolver
import app.setting.ui.SettingsItemAdapter
import app.settings2.SettingBaseActivity
import app.update.EnvManager
import net.daum.android.mail.R

class ThemeSettingActivity : SettingBaseActivity() {
    @JvmField
    var initialTheme = 1

    override fun getScreenTitle(): String {
        return getString(R.string.setting_use_theme)
    }

    override fun createAdapter(): SettingListAdapter {
        return SettingsItemAdapter(this, this)
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initialTheme = EnvManager.getInstance().appTheme
    }

    /**
     * An unchanged theme just closes the screen, with no restart.
     */
    public override fun finish() {
        super.finish()
        if (initialTheme != EnvManager.getInstance().appTheme) {
            ThemeResolver.applyDefaultNightMode()
            ServiceLocator.getInstance().refreshTheme(this)
            AppUtils.openStartActivityWithSplash(this, false)
        }
    }
}
