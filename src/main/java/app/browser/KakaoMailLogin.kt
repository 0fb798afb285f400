package app.browser

import account2.AccountMigrator
import account2.AccountRemover
import account2.SaveAccountLambda
import android.webkit.CookieManager
import app.login.Login
import app.login.LoginResult
import app.login.SimpleAccount
import app.login.web.AuthRepository
import app.login.web.AuthStateHolder
import com.kakao.sdk.auth.TokenManagerProvider
import login.cookie.saveCookieAndExpiry
import mail.login.MailLoginSdk
import net.daum.mf.login.util.kakaosdk.KakaoSdkLoginResult
import shared.LoginAccountFactory

/**
 * The mail login with a Kakao SDK sign-in (app/browser/KakaoLoginCoroutine, app/login2/LoginViewModel).
 */
object KakaoMailLogin {

    /**
     * The SDK keeps the sign-in token, the login server's SSO page logs in with it
     * (AuthRepository.waitForActivtyStart, as AuthTokenResolver does), and a successful login
     * becomes the stored last login account and the logged-in state. The sign-in's account store
     * keeps the account with its token (which later refreshes log in with), and the login cookies
     * are stored under its login id, as MailLoginSdk.refreshLogin stores them.
     */
    suspend fun login(result: KakaoSdkLoginResult): Result<LoginResult> {
        TokenManagerProvider.instance.manager.setToken(result.oAuthToken)
        val login = AuthRepository.waitForActivtyStart(result.oAuthToken.accessToken)
        login.getOrNull()?.let {
            val account = LoginAccountFactory.copyWithFlags(it, result.useKakaoTalk, false)
            SaveAccountLambda(account).invoke()
            // A login again (re-login) replaces the stored account, which the store would keep.
            AccountRemover(it.loginId).remove()
            AccountMigrator(MailLoginSdk.context, SimpleAccount(it.loginId, it.daumId, result.oAuthToken.accessToken,
                result.appKey, result.signingKeyHash, result.useKakaoTalk, result.kaHeader, it.kakaoAccountId)).migrate()
            val cookies = CookieManager.getInstance().getCookie("https://" + MailLoginSdk.host.host) ?: ""
            saveCookieAndExpiry(it.loginId, it.termOfLoginValidity, cookies)
            AuthStateHolder.updateState(Login(account))
        }
        return login
    }
}
