/*
 * Fetches one page of the sent notification mail list for an account.
 */
package net.daum.android.mail.command.cinnamon.api

import net.daum.android.mail.command.cinnamon.model.mail.CinnamonSentNotiMailList
import net.daum.android.mail.legacy.model.Account
import app.ui.Logger2
import retrofit2.Response

suspend fun sentNotiList(
    account: Account,
    start: Int,
    count: Int,
    oAuthAccessToken: String?,
    oAuthAdditionalIdToken: String?,
): Response<CinnamonSentNotiMailList?> {
    Logger2.debug("CinnamonAPI", "[call sentnoti list] ${account.email} start:$start count:$count")
    // Start and count go to clist unchanged, with no range check, so values such as 0 and 20 are
    // sent exactly as given.
    return CinnamonAPI.getCinnamonInterface(account)
        .clist(CinnamonAPI.setupHeader(account, oAuthAccessToken!!), start, count)
        .execute()
}
