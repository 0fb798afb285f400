/*
 * Declares a form-encoded POST to /oauth/token that sends a KA header and refresh-token grant
 * fields, returning the raw Response so callers can check the status before reading the
 * KakaoApiModel body.
 */
package app.network2

import retrofit2.Response
import net.daum.mf.login.data.login.KakaoApiModel
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Header
import retrofit2.http.POST

internal interface KakaoAuthApi {

    @FormUrlEncoded
    @POST("/oauth/token")
    suspend fun refreshToken(
        @Header("KA") ka: String,
        @Field("refresh_token") token: String,
        @Field("client_id") clientId: String,
        @Field("android_key_hash") androidKeyHash: String,
        @Field("approval_type") approvalType: String,
        @Field("grant_type") grantType: String,
    ): Response<KakaoApiModel>
}
