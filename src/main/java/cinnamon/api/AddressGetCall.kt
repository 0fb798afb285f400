/*
 * Fetches one account's address list and returns the raw Retrofit response. The call runs
 * synchronously through execute() inside the suspend function.
 */
package cinnamon.api

import android.util.Log
import app.ui.Logger2
import retrofit2.Response
import net.daum.android.mail.legacy.model.Account
import unnamed.CommonUtils

class AddressGetCall(
  private val account: Account,
  private val includeKakao: Boolean,
  private val lastModified: String
) : suspend (String, String) -> Response<*> {
  override suspend fun invoke(authId: String, ip: String): Response<*> {
    Logger2.printLog(Log.INFO, "CinnamonAPI", CommonUtils.buildStringBuilder(" [call address get] ", CommonUtils.maskEmail(account, "account.email"), " includeKakao:").append(includeKakao).append(" lastModified:").append(lastModified).toString())
    // Kakao-incoming accounts get an empty-string success without any request. Others send
    // lastModified and the "kakao" filter, which is passed only when includeKakao is set and is
    // null otherwise.
    return if (account.isIncomingKakaoCinnamon) {
      Response.success("")
    } else {
      CinnamonClient.getCinnamonInterface(account).addressList(CinnamonClient.headersFor(account, authId), lastModified, if (includeKakao) "kakao" else null).execute()
    }
  }
}
