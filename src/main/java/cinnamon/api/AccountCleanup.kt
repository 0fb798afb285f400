/*
 * A Releasable for one account: cancel runs CinnamonAPI.Settings.basicSetting for that account,
 * and release does nothing.
 */
package cinnamon.api

import app.delegate.Releasable
import net.daum.android.mail.command.cinnamon.api.CinnamonAPI
import net.daum.android.mail.legacy.model.Account

internal class AccountCleanup(
    private val account: Account
) : Releasable {
    override fun cancel() {
        CinnamonAPI.Settings.basicSetting(account)
    }

    override fun release() {}
}
