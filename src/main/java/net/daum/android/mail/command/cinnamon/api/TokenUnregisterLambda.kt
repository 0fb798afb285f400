/*
 * Supplies the token-unregistration API call. It checks the token and device id, then either
 * returns success at once for flagged accounts or sends a blocking unregister request.
 */
package net.daum.android.mail.command.cinnamon.api

import app.ui.Logger2
import net.daum.android.mail.command.cinnamon.model.token.CinnamonTokenInfo
import net.daum.android.mail.legacy.model.Account
import retrofit2.Response

fun tokenUnregisterLambda(account: Account, deviceId: String, token: String): suspend (String, String) -> Response<Void> = { authData, _ ->
    Logger2.debug("CinnamonAPI", " [call token unregister] ${account.email} deviceid:$deviceId token:${Logger2.maskString(token)}")
    CinnamonTokenInfo(token, deviceId).takeIf { it.validate() } ?.let {
        if (account.isIncomingKakaoCinnamon) {
            Response.success<Void>(null)
        } else {
            // Unlike registration, no status code is remapped here, so a 409 or any other error
            // reply is returned as received.
            CinnamonAPI.getCinnamonInterface(account).unregisterTokens(CinnamonAPI.setupHeader(account, authData), it).execute()
        }
    } ?: throw IllegalArgumentException("DeviceID or Token is empty")
}
