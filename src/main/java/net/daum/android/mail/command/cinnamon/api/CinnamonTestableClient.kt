/*
 * Connects by applying CinnamonAPI basic settings for the given account; release does nothing.
 */
package net.daum.android.mail.command.cinnamon.api

import jj.TestableClient

import net.daum.android.mail.legacy.model.Account

class CinnamonTestableClient(val account: Account) : TestableClient {

    override fun connect() {
        CinnamonAPI.Settings.basicSetting(account)
    }

    override fun release() {
    }
}
