/*
 * Marks one of the user's accounts, chosen by index, as the default sender through a PATCH call.
 */
package net.daum.android.mail.command.cinnamon.api

import net.daum.android.mail.command.cinnamon.model.settings.CinnamonDefaultSenderParam
import net.daum.android.mail.legacy.model.Account
import app.ui.Logger2
import retrofit2.Response

suspend fun patchDefaultSenderAccount(
    account: Account,
    accountIndex: Long,
    oAuthAccessToken: String?,
    oAuthAdditionalIdToken: String?,
): Response<Void?> {
    Logger2.debug("CinnamonAPI", " [call patchDefaultSenderAccount] ${account.email}")
    // The index is sent as its decimal string, for example 3 becomes "3". The body is always built
    // with true, so this call only ever sets the default and never unsets it.
    return CinnamonAPI.getCinnamonInterface(account)
        .patchDefaultSenderAccountSetting(CinnamonAPI.setupHeader(account, oAuthAccessToken!!), accountIndex.toString(), CinnamonDefaultSenderParam(true))
        .execute()
}
