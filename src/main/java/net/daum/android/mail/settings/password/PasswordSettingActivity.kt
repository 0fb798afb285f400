package net.daum.android.mail.settings.password

import app.errors.SettingListAdapter
import net.daum.android.mail.R
import app.settings3.SettingsAdapter
import app.settings2.SettingBaseActivity

/**
 * Password settings screen: title from setting_password, rows from app.settings3.SettingsAdapter (password, change password, fingerprint).
 */
class PasswordSettingActivity: SettingBaseActivity() {
    override fun getScreenTitle(): String = getString(R.string.setting_password)

    override fun createAdapter(): SettingListAdapter {
        return SettingsAdapter(this)
    }
}
