/*
 * Sends updated push options for an account, except for Kakao Cinnamon incoming accounts.
 */
package net.daum.android.mail.command.cinnamon.api

import net.daum.android.mail.command.cinnamon.model.settings.PushOptions
import net.daum.android.mail.legacy.model.Account
import app.ui.Logger2
import retrofit2.Response

suspend fun patchPushOption(
    account: Account,
    setting: PushOptions,
    oAuthAccessToken: String?,
    oAuthAdditionalIdToken: String?,
): Response<Void?> {
    Logger2.debug("CinnamonAPI", " [call patchPushOption] ${account.email} setting=$setting")
    // These accounts skip the request and get an empty success response, so callers see no
    // failure.
    if (account.isIncomingKakaoCinnamon) return Response.success(null)
    return CinnamonAPI.getCinnamonInterface(account).patchPushEnv(CinnamonAPI.setupHeader(account, oAuthAccessToken!!), setting).execute()
}
