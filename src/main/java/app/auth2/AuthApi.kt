package app.auth2

import com.kakao.sdk.auth.model.AccessTokenResponse
import http.FormEncoded
import http.FormField
import http.HttpPost
import io.ApiCall

/**
 * Each call is a form-encoded POST to oauth/token, with every parameter sent under its named form
 * field.
 */
interface AuthApi {

    @FormEncoded
    @HttpPost("oauth/token")
    fun requestAccessToken(
        @FormField("group_refresh_token") groupRefreshToken: String,
        @FormField("client_id") clientId: String,
        @FormField("android_key_hash") androidKeyHash: String,
        @FormField("approval_type") approvalType: String,
        @FormField("grant_type") grantType: String,
    ): ApiCall<AccessTokenResponse>
}
