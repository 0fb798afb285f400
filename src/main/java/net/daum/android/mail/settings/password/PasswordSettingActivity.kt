package net.daum.android.mail.settings.password

import app.errors.SettingListAdapter
import net.daum.android.mail.R
import passwordsetting.PasswordSettingsAdapter
import app.settings2.SettingBaseActivity

/**
 * Password settings screen: title from setting_password, rows from PasswordSettingsAdapter.
 */
class PasswordSettingActivity: SettingBaseActivity() {
    override fun getScreenTitle(): String = getString(R.string.setting_password)

    override fun createAdapter(): SettingListAdapter {
        return PasswordSettingsAdapter(this)
    }
}
