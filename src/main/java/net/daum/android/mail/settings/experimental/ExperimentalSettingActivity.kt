/*
 * Sets up the experimental settings screen: SettingBaseActivity takes its title from
 * setting_experimental_title and its rows from a SettingsAdapter bound to this activity.
 */
package net.daum.android.mail.settings.experimental

import app.errors.SettingListAdapter
import app.account.actions.SettingsAdapter
import net.daum.android.mail.R
import app.settings2.SettingBaseActivity

class ExperimentalSettingActivity : SettingBaseActivity() {

    override fun getScreenTitle(): String = getString(R.string.setting_experimental_title)

    override fun createAdapter(): SettingListAdapter {
        return SettingsAdapter(this)
    }
}
