/*
 * Deletes one sent notification message by its id for the given account, and returns the raw
 * response for the caller to inspect.
 */
package net.daum.android.mail.command.cinnamon.api

import net.daum.android.mail.command.cinnamon.model.mail.CinnamonDeleteResult
import net.daum.android.mail.legacy.model.Account
import app.ui.Logger2
import retrofit2.Response

suspend fun deleteSentNoti(
    account: Account,
    messageId: String,
    oAuthAccessToken: String?,
    oAuthAdditionalIdToken: String?,
): Response<CinnamonDeleteResult?> {
    Logger2.debug("CinnamonAPI", "[call sentnoti delete] ${account.email} messageId:$messageId")
    // The message id is passed through unchanged. A null access token throws before the call.
    return CinnamonAPI.getCinnamonInterface(account)
        .deleteSentNotiMessage(CinnamonAPI.setupHeader(account, oAuthAccessToken!!), messageId)
        .execute()
}
