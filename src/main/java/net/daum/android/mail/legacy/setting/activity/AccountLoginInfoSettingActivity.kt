/*
 * Shows an account's login-info settings screen. onCreate reads the account id from the launching
 * intent and looks it up in AccountManager2. If no account matches, it shows a warning toast and
 * closes, so the lateinit account is only read once the lookup has succeeded.
 */
package net.daum.android.mail.legacy.setting.activity

import app.notify2.MailNotifier
import account.AccountManager2
import android.os.Bundle
import net.daum.android.mail.R
import net.daum.android.mail.legacy.model.Account
import app.setting.ui.SettingsItemAdapter
import app.settings2.SettingBaseActivity
import mail.widget.ActionDispatchHolder

class AccountLoginInfoSettingActivity : SettingBaseActivity() {
    lateinit var account: Account

    override fun getScreenTitle() = getString(R.string.setting_account_logininfo)

    override fun createAdapter() = SettingsItemAdapter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // -2L is used when the intent has no "accountId" extra. On the failure path, the return
        // inside run leaves onCreate before account is assigned.
        val accountId = intent.getLongExtra("accountId", -2L)
        account = AccountManager2.instance.getAccountById(accountId) ?: run {
            ActionDispatchHolder.dispatcher.show(getString(R.string.toast_common_fail), null, MailNotifier.TYPE_WARN, null, null)
            finish()
            return
        }
    }
}
