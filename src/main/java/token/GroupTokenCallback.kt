package token

import com.kakao.sdk.auth.TokenManagerProvider
import com.kakao.sdk.auth.model.AccessTokenResponse
import com.kakao.sdk.auth.model.OAuthToken
import com.kakao.sdk.common.model.AuthError
import com.kakao.sdk.common.model.AuthErrorCause
import com.kakao.sdk.common.model.ClientError
import com.kakao.sdk.common.model.ClientErrorCause
import java.util.Date
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Answer of the group-refresh-token request: the issued token is stored in the SDK's token manager
 * (the stored refresh token is kept when the answer carries none) and handed to [callback];
 * a failed answer ends with an AuthError (InvalidGrant when the server says invalid_grant).
 */
class GroupTokenCallback(
    private val callback: (OAuthToken?, Throwable?) -> Unit
) : Callback<AccessTokenResponse> {

    override fun onResponse(call: Call<AccessTokenResponse>, response: Response<AccessTokenResponse>) {
        val body = response.body()
        if (!response.isSuccessful || body == null) {
            val error = response.errorBody()?.string().orEmpty()
            val reason = if (error.contains("invalid_grant")) AuthErrorCause.InvalidGrant else AuthErrorCause.Unknown
            callback(null, AuthError(response.code(), reason, error.ifEmpty { null }))
            return
        }
        val manager = TokenManagerProvider.instance.manager
        val old = manager.getToken()
        val now = System.currentTimeMillis()
        val refreshToken = body.refreshToken ?: old?.refreshToken
        if (refreshToken == null) {
            callback(null, ClientError(ClientErrorCause.Unknown, "no refresh token"))
            return
        }
        val refreshExpiresAt = body.refreshTokenExpiresIn?.let { Date(now + it * 1000) }
            ?: old?.refreshTokenExpiresAt ?: Date(now)
        val token = OAuthToken(body.accessToken, Date(now + body.expiresIn * 1000), refreshToken, refreshExpiresAt)
        manager.setToken(token)
        callback(token, null)
    }

    override fun onFailure(call: Call<AccessTokenResponse>, t: Throwable) {
        callback(null, t)
    }
}
