package cinnamon.api

import app.delegate.Releasable
import app.mail.sync5.MailSyncHelper
import net.daum.android.mail.legacy.model.Account

internal class AccountCleanup(
    private val account: Account
) : Releasable {
    /**
     * Refetches the account's basic settings. release has nothing to free.
     */
    override fun execute() {
        MailSyncHelper.fetchBasicSetting(account)
    }

    override fun release() {}
}
