/*
 * Fetches the account's addresses changed since lastModified, adding a "kakao" argument when
 * includeKakao is set; accounts with isIncomingKakaoCinnamon get an empty successful reply without
 * any network call.
 */
package net.daum.android.mail.command.cinnamon.api

import app.ui.Logger2
import net.daum.android.mail.legacy.model.Account
import retrofit2.Response

suspend fun cinnamonAddressGet(account: Account, includeKakao: Boolean, lastModified: String, cookie: String): Response<String> {
    Logger2.debug("CinnamonAPI", " [call address get] ${account.email} includeKakao:$includeKakao lastModified:$lastModified")
    return if(account.isIncomingKakaoCinnamon) Response.success("")
    else CinnamonAPI.getCinnamonInterface(account).getAddress(
        CinnamonAPI.setupHeader(account, cookie),
        lastModified,
        if(includeKakao) "kakao" else null
    ).execute()
}
