/*
 * Supplies the token-list API call. The first string argument becomes the request header's auth
 * data, and the second is ignored.
 */
package net.daum.android.mail.command.cinnamon.api

import app.ui.Logger2
import net.daum.android.mail.command.cinnamon.model.token.CinnamonTokenList
import net.daum.android.mail.legacy.model.Account
import retrofit2.Response

fun tokenListLambda(account: Account): suspend (String, String) -> Response<CinnamonTokenList> = { authData, _ ->
    Logger2.debug("CinnamonAPI", " [call token get] ${account.email}")

    if (account.isIncomingKakaoCinnamon) {
        // Flagged accounts get an empty list back as a success, and no request is sent.
        Response.success(CinnamonTokenList())
    } else {
        CinnamonAPI.getCinnamonInterface(account).getTokens(CinnamonAPI.setupHeader(account, authData)).execute()
    }
}
