/*
 * Sends a composed mail as a CinnamonSendParam and returns the send result.
 */
package net.daum.android.mail.command.cinnamon.api

import net.daum.android.mail.command.cinnamon.model.send.CinnamonSendParam
import net.daum.android.mail.command.cinnamon.model.send.CinnamonSendResultV3
import net.daum.android.mail.legacy.model.Account
import app.ui.Logger2
import retrofit2.Response

suspend fun sendV3(
    account: Account,
    requestBody: CinnamonSendParam,
    oAuthAccessToken: String?,
    oAuthAdditionalIdToken: String?,
): Response<CinnamonSendResultV3?> {
    // The log records the subject and optional data of every send.
    Logger2.debug("CinnamonAPI", "[call send] ${account.email} start:${requestBody.subject} optionalData:${requestBody.optionalData}")
    val removableConditionSendParam = CinnamonAPI.setupHeader(account, oAuthAccessToken!!)
    // Unlike the other calls here, sending goes through getLongCinnamonInterface rather than
    // getCinnamonInterface.
    return CinnamonAPI.getLongCinnamonInterface(account)
        .sendV3(removableConditionSendParam, requestBody)
        .execute()
}
