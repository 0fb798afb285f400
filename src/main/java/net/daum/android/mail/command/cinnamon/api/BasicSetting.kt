/*
 * Fetches the basic Cinnamon setting, sending the request to the Kakao or Daum service depending
 * on the login type. A null token skips the network and returns an empty successful response.
 */
package net.daum.android.mail.command.cinnamon.api

import com.kakao.sdk.auth.model.OAuthToken
import login.LoginType
import net.daum.android.mail.command.cinnamon.model.settings.CinnamonBasicSetting
import app.ui.Logger2
import retrofit2.Response

suspend fun basicSetting(oauth: OAuthToken?, loginType: LoginType): Response<CinnamonBasicSetting?> {
    Logger2.debug("CinnamonAPI", " [call basicSetting] kakaologin")
    return oauth?.let {
        when (loginType) {
            LoginType.KAKAO -> CinnamonAPI.kakaoCinnamon.getBasicSetting(CinnamonAPI.setupHeader(it)).execute()
            // The Daum call builds its own bearer header from the access token, while the Kakao
            // call uses the shared header builder.
            LoginType.DAUM -> {
                CinnamonAPI.daumCinnamon.getBasicSetting(mapOf("Authorization" to "Bearer ${it.accessToken}")).execute()
            }
            else -> throw RuntimeException("invalid parameter")
        }
    } ?: Response.success(null)
}
