/*
 * Declares a Retrofit endpoint that posts a form-encoded request to oauth/token and returns a Call
 * that yields an AccessTokenResponse.
 */
package app.auth2

import com.kakao.sdk.auth.model.AccessTokenResponse
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Field
import retrofit2.http.POST
import retrofit2.Call

interface AuthApi {

    /**
     * Each argument is sent as the form field named in its annotation.
     */
    @FormUrlEncoded
    @POST("oauth/token")
    fun requestAccessToken(
        @Field("group_refresh_token") groupRefreshToken: String,
        @Field("client_id") clientId: String,
        @Field("android_key_hash") androidKeyHash: String,
        @Field("approval_type") approvalType: String,
        @Field("grant_type") grantType: String,
    ): Call<AccessTokenResponse>
}
