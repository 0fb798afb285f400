package app.browser

import account2.SaveAccountLambda
import app.login.Login
import app.login.LoginResult
import app.login.web.AuthRepository
import app.login.web.AuthStateHolder
import com.kakao.sdk.auth.TokenManagerProvider
import net.daum.mf.login.util.kakaosdk.KakaoSdkLoginResult
import shared.LoginAccountFactory

/**
 * The mail login with a Kakao SDK sign-in (app/browser/KakaoLoginCoroutine, app/login2/LoginViewModel).
 */
object KakaoMailLogin {

    /**
     * The SDK keeps the sign-in token, the login server's SSO page logs in with it
     * (AuthRepository.waitForActivtyStart, as AuthTokenResolver does), and a successful login
     * becomes the stored last login account and the logged-in state.
     */
    suspend fun login(result: KakaoSdkLoginResult): Result<LoginResult> {
        TokenManagerProvider.instance.manager.setToken(result.oAuthToken)
        val login = AuthRepository.waitForActivtyStart(result.oAuthToken.accessToken)
        login.getOrNull()?.let {
            val account = LoginAccountFactory.copyWithFlags(it, result.useKakaoTalk, false)
            SaveAccountLambda(account).invoke()
            AuthStateHolder.updateState(Login(account))
        }
        return login
    }
}
