/*
 * Turns Kakao SDK login and token calls into app-level results. The callback-based SDK and network
 * requests are wrapped in suspend functions that resume with a Result, or they report through
 * success and error lambdas. Each callback resolves in the same order: a throwable becomes a
 * failure, then a non-null value becomes a success, and a case with neither becomes a ClientError
 * with cause Unknown. The app key, key hash and KA header are read from the global KakaoSdk state
 * at call time. The two extension functions sort a Throwable into invalid-token and cancelled
 * cases.
 */
package kakao.login

import androidx.fragment.app.FragmentActivity
import app.network.NetworkClient
import app.auth2.AuthApi
import app.download4.ActionLambda
import com.kakao.sdk.auth.model.OAuthToken
import com.kakao.sdk.auth.model.Prompt
import com.kakao.sdk.common.model.ApiError
import com.kakao.sdk.common.model.ApiErrorCause
import com.kakao.sdk.common.model.AuthError
import com.kakao.sdk.common.model.AuthErrorCause
import com.kakao.sdk.common.model.ClientError
import com.kakao.sdk.common.model.ClientErrorCause
import com.kakao.sdk.common.model.KakaoSdkError
import com.kakao.sdk.user.model.AccessTokenInfo
import com.kakao.sdk.auth.TokenManagerProvider
import com.kakao.sdk.common.KakaoSdk
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import net.daum.mf.login.util.kakaosdk.KakaoSdkLoginResult
import token.GroupTokenCallback
import user.UserApiClient
import user.UserLoginCallback

/**
 * 액세스 토큰 모델을 KakaoSdkLoginResult로 변환하여 반환
 */
fun toKakaoSdkLoginResult(result: OAuthToken, usedKakaoTalk: Boolean): KakaoSdkLoginResult {
    // Bundles the token and the KakaoTalk flag with the SDK's app key, signing key hash, and its
    // KA header followed by an SDK tag.
    return KakaoSdkLoginResult(
        result,
        usedKakaoTalk,
        KakaoSdk.applicationContextInfo.appKey,
        KakaoSdk.applicationContextInfo.signingKeyHash,
        "${KakaoSdk.applicationContextInfo.kaHeader} example_sdk/4.1.7}"
    )
}

/**
 * SDK에 설정된 값을 포함한 KakaoSdkInfo를 반환
 */
fun getKakaoSdkInfo(): KakaoSdkInfo {
    // Uses the same sources and header suffix as toKakaoSdkLoginResult, so the two header strings
    // match.
    return KakaoSdkInfo(
        appKey = KakaoSdk.applicationContextInfo.appKey,
        androidKeyHash = KakaoSdk.applicationContextInfo.signingKeyHash,
        kaHeader = "${KakaoSdk.applicationContextInfo.kaHeader} example_sdk/4.1.7}"
    )
}

fun Throwable.isInvalidTokenError(): Boolean {
    // A throwable that is not a KakaoSdkError, such as an IOException, is never treated as an
    // invalid token.
    val errInfo = this as? KakaoSdkError ?: return false
    // Auth errors count only with reason InvalidGrant, and API errors only with InvalidToken.
    // Client errors and other SDK errors return false.
    return when (errInfo) {
        is AuthError -> errInfo.reason == AuthErrorCause.InvalidGrant
        is ApiError -> errInfo.reason == ApiErrorCause.InvalidToken
        else -> false
    }
}

fun Throwable.isCancelledError(): Boolean {
    // Only a ClientError whose reason is Cancelled counts.
    val errInfo = this as? ClientError ?: return false
    return errInfo.reason == ClientErrorCause.Cancelled
}

/**
 * refresh token 이 있으면 access token 정보를 가져온다.
 */
suspend fun requestLoginToken(): Result<AccessTokenInfo> = suspendCoroutine { continuation ->
    val hasRefreshToken = TokenManagerProvider.instance.manager
        .getToken()
        ?.refreshToken != null
    // With no stored refresh token there is nothing to check, so this fails at once with Unknown
    // and makes no network call.
    if (!hasRefreshToken) {
        continuation.resume(Result.failure(ClientError(ClientErrorCause.Unknown)))
    } else {
        // The continuation is resumed exactly once, with the throwable taking precedence over a
        // returned token.
        UserApiClient.instance.userApi.fetchAccessTokenInfo().enqueue(
            UserLoginCallback { accessToken: AccessTokenInfo?, throwable: Throwable? ->
                if (throwable != null) continuation.resume(Result.failure(throwable))
                else if (accessToken != null) continuation.resume(Result.success(accessToken))
                else continuation.resume(Result.failure(ClientError(ClientErrorCause.Unknown)))
            }
        )
    }
}

/**
 * group refresh token 으로 새로운 access token 을 요청한다.
 */
suspend fun refreshGroupToken(groupRefreshToken: String): Result<OAuthToken> = suspendCoroutine { continuation ->
    TokenManagerProvider.instance
    // Resolves the same way as the other wrappers: error, then token, else an Unknown failure.
    val callback = { oauthToken: OAuthToken?, throwable: Throwable? ->
        if (throwable != null) continuation.resume(Result.failure(throwable))
        else if (oauthToken != null) continuation.resume(Result.success(oauthToken))
        else continuation.resume(Result.failure(ClientError(ClientErrorCause.Unknown)))
    }
    val config = KakaoSdk
    // Builds a new Retrofit client for the kauth host on each call. A null approval type is sent
    // as an empty string, and the grant type is group_refresh_token.
    NetworkClient.createRetrofit("https://" + KakaoSdk.hosts.kauth, okhttp3.OkHttpClient.Builder())
        .create(AuthApi::class.java)
        .requestAccessToken(
            groupRefreshToken,
            config.applicationContextInfo.appKey,
            config.applicationContextInfo.signingKeyHash,
            config.approvalType.value.orEmpty(),
            "group_refresh_token"
        )
        .enqueue(GroupTokenCallback(callback))
}

fun loginWithKakao(
    activity: FragmentActivity,
    email: String? = null,
    success: (KakaoSdkLoginResult) -> Unit,
    error: (Throwable) -> Unit = ActionLambda(activity, 21)::onError
) {
    // For a finishing or destroyed activity nothing runs, and neither success nor error is called.
    if (!activity.isFinishing && !activity.isDestroyed) {
        // Prompt.LOGIN forces an account login, and email is passed as the login hint. The result
        // is marked as not using KakaoTalk.
        com.kakao.sdk.user.UserApiClient.instance.loginWithKakaoAccount(
            activity,
            listOf(Prompt.LOGIN),
            loginHint = email,
            callback = { oAuthToken: OAuthToken?, throwable: Throwable? ->
                when {
                    throwable != null -> error(throwable)
                    oAuthToken != null -> success(toKakaoSdkLoginResult(oAuthToken, false))
                    else -> error(ClientError(ClientErrorCause.Unknown))
                }
            }
        )
    }
}

suspend fun verifyConnection(): Result<Unit> = suspendCoroutine { continuation ->
    val userApi = UserApiClient.instance
    // A valid token-info answer means connected: only the presence of an error matters, so
    // success carries Unit.
    userApi.userApi.fetchAccessTokenInfo()
        .enqueue(
            UserLoginCallback { _: AccessTokenInfo?, throwable: Throwable? ->
                if (throwable != null) continuation.resume(Result.failure(throwable))
                else continuation.resume(Result.success(Unit))
            }
        )
}
