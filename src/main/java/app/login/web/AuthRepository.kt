/*
 * Gets a new token pair from a refresh token through the auth API, and passes page-loading waits
 * to TokenRefresher. refreshToken reads the SDK's approval type and hands it to requestToken.
 * requestToken makes the call on the IO dispatcher, turns the HTTP response into a Result through
 * parseLoginResponse, and maps every failure to a mail exception.
 */
package app.login.web

import app.login.LoginResult
import app.login.AccountError
import app.login.LoginException
import app.login.TokenResponse
import app.mail.util2.MailUtils
import app.network2.KakaoAuthApi
import app.network2.NetworkModule
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.kakao.sdk.common.KakaoSdk
import net.daum.mf.login.data.login.KakaoApiModel
import retrofit2.Response

object AuthRepository {

    /**
     * 토큰을 갱신한다.
     */
    suspend fun refreshToken(
        appKey: String,
        clientId: String,
        redirectUri: String,
        refreshToken: String
    ): Result<TokenResponse> {
        // A missing approval type becomes an empty string, so extraParam is never null.
        val extraParam = KakaoSdk.approvalType.value.orEmpty()
        return requestToken(
            appKey,
            clientId,
            redirectUri,
            refreshToken,
            extraParam
        )
    }

    /**
     * 토큰 갱신을 요청한다.
     */
    suspend fun requestToken(
        appKey: String,
        clientId: String,
        redirectUri: String,
        refreshToken: String,
        extraParam: String
    ): Result<TokenResponse> {
        return withContext(Dispatchers.IO) {
            // getOrThrow rethrows a parse failure, so a network error and a server refusal both
            // end up on the same failure path.
            runCatching {
                (NetworkModule.apiRetrofit.value as KakaoAuthApi).refreshToken(
                    clientId,
                    appKey,
                    redirectUri,
                    refreshToken,
                    extraParam,
                    "refresh_token"
                ).parseLoginResponse().getOrThrow()
            }.recoverCatching {
                // Throwing inside recoverCatching keeps the Result failed but replaces the cause
                // with the mapped mail exception.
                throw MailUtils.toMailException(it)
            }
        }
    }

    /**
     * 웹 페이지를 로딩한다.
     */
    suspend fun waitForActivtyStart(token: String): Result<LoginResult> =
        TokenRefresher.waitForLoadPage(token)
}

/**
 * A successful answer with an access token becomes a [TokenResponse]; anything else fails with
 * the server's error description.
 */
private fun Response<KakaoApiModel>.parseLoginResponse(): Result<TokenResponse> {
    val body = body()
    val accessToken = body?.accessToken
    return if (isSuccessful && !accessToken.isNullOrBlank()) {
        // body is non-null here because a non-blank accessToken was read from it.
        Result.success(TokenResponse(accessToken, body.refreshToken))
    } else {
        // Without an error description, the message falls back to the status code and reason, for
        // example "401 Unauthorized".
        Result.failure(LoginException(AccountError.FAILED, body?.errorDescription ?: "${code()} ${message()}"))
    }
}
