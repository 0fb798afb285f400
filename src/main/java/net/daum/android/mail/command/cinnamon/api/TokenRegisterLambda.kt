/*
 * Supplies the token-registration API call. It checks the token and device id, then either returns
 * an immediate success for flagged accounts or sends a blocking registration request.
 */
package net.daum.android.mail.command.cinnamon.api

import app.ui.Logger2
import net.daum.android.mail.command.cinnamon.model.token.CinnamonTokenInfo
import net.daum.android.mail.legacy.model.Account
import retrofit2.Response

/**
 * If validate() returns false, the let is skipped and IllegalArgumentException is thrown before
 * any request.
 */
fun tokenRegisterLambda(account: Account, deviceId: String, token: String): suspend (String, String) -> Response<Void> = { authData, _ ->
    Logger2.debug("CinnamonAPI", " [call token register] ${account.email} deviceid:$deviceId token:${Logger2.maskString(token)}")
    CinnamonTokenInfo(token, deviceId).takeIf { it.validate() } ?.let {
        if (account.isIncomingKakaoCinnamon) {
            Response.success<Void>(null)
        } else {
            // A 409 response is treated as success
            CinnamonAPI.getCinnamonInterface(account).registerTokens(CinnamonAPI.setupHeader(account, authData), it).execute().takeIf {
                // For example, a 409 reply becomes Response.success(null), while a 500 or any
                // other code is returned unchanged.
                it.code() != 409
            } ?: Response.success<Void>(null)
        }
    } ?: throw IllegalArgumentException("DeviceID or Token is empty")
}
