/*
 * Runs one of nine account-level Cinnamon requests, chosen by the constructor index, and returns
 * the raw Retrofit response. It is a suspend function of an auth id and an ip value. Each branch
 * builds its headers from the account and authId through CinnamonClient.headersFor. Indexes 0 to 7
 * map to one request each, and every other index falls through to the token list. For
 * Kakao-incoming accounts, push options and tokens come back as locally built success responses
 * rather than from a request.
 */
package cinnamon.api

import android.util.Log
import app.ui.Logger2
import retrofit2.Call
import retrofit2.Response
import net.daum.android.mail.command.cinnamon.model.settings.PushOptions
import net.daum.android.mail.command.cinnamon.model.token.CinnamonTokenList
import net.daum.android.mail.legacy.model.Account
import unnamed.CommonUtils

class CinnamonAccountInfoCall(
  private val account: Account,
  private val index: Int
) : suspend (String, String) -> Response<*> {
  override suspend fun invoke(authId: String, ip: String): Response<*> = when (index) {
    0 -> {
      Logger2.printLog(Log.INFO, "CinnamonAPI", " [call address blockList] " + CommonUtils.maskEmail(account, "account.email"))
      CinnamonClient.getCinnamonInterface(account).addressBlockList(CinnamonClient.headersFor(account, authId)).execute()
    }
    // Mail info alone goes through shortTimeoutApi instead of the per-account interface, and it is
    // not logged.
    1 -> CinnamonClient.shortTimeoutApi.getMailInfo(CinnamonClient.headersFor(account, authId)).execute()
    2 -> {
      Logger2.printLog(Log.INFO, "CinnamonAPI", " [call folder list] " + CommonUtils.maskEmail(account, "account.email"))
      CinnamonClient.getCinnamonInterface(account).folders(CinnamonClient.headersFor(account, authId)).execute()
    }
    3 -> {
      Logger2.printLog(Log.INFO, "CinnamonAPI", " [call basicSetting] " + CommonUtils.maskEmail(account, "account.email"))
      CinnamonClient.getCinnamonInterface(account).basicSetting(CinnamonClient.headersFor(account, authId)).execute()
    }
    4 -> {
      Logger2.printLog(Log.INFO, "CinnamonAPI", " [call getAccountsSetting] " + CommonUtils.maskEmail(account, "account.email"))
      CinnamonClient.getCinnamonInterface(account).accountsSetting(CinnamonClient.headersFor(account, authId)).execute()
    }
    5 -> {
      Logger2.printLog(Log.INFO, "CinnamonAPI", " [call pushOptions] " + CommonUtils.maskEmail(account, "account.email"))
      if (account.isIncomingKakaoCinnamon) {
        // Push options are built locally as PushOptions(false, "N"), so the server is not asked.
        Response.success(PushOptions(false, "N"))
      } else {
        CinnamonClient.getCinnamonInterface(account).pushOptions(CinnamonClient.headersFor(account, authId)).execute()
      }
    }
    6 -> {
      Logger2.printLog(Log.INFO, "CinnamonAPI", " [call searchOption] " + CommonUtils.maskEmail(account, "account.email"))
      // SearchOptionRef gets the account's interface plus 0 for Kakao-incoming accounts or 1 for
      // all others. Whatever it returns is cast to Call and executed, so a result of any other
      // type would throw ClassCastException.
      val searchOptionFunc = if (account.isIncomingKakaoCinnamon) {
        SearchOptionRef(CinnamonClient.getCinnamonInterface(account), 0)
      } else {
        SearchOptionRef(CinnamonClient.getCinnamonInterface(account), 1)
      }
      (searchOptionFunc.invoke(CinnamonClient.headersFor(account, authId)) as Call<*>).execute()
    }
    7 -> {
      Logger2.printLog(Log.INFO, "CinnamonAPI", " [call usedQuota] " + CommonUtils.maskEmail(account, "account.email"))
      CinnamonClient.getCinnamonInterface(account).usedQuota(CinnamonClient.headersFor(account, authId)).execute()
    }
    else -> {
      Logger2.printLog(Log.INFO, "CinnamonAPI", " [call token get] " + CommonUtils.maskEmail(account, "account.email"))
      // This branch handles every index from 8 upward and any negative index. Kakao-incoming
      // accounts receive an empty CinnamonTokenList here instead of a request.
      if (account.isIncomingKakaoCinnamon) {
        Response.success(CinnamonTokenList())
      } else {
        CinnamonClient.getCinnamonInterface(account).tokenList(CinnamonClient.headersFor(account, authId)).execute()
      }
    }
  }
}
