/*
 * Retrofit interface for two user endpoints: a GET returning AccessTokenInfo, and a POST logout
 * whose body is ignored.
 */
package user

import com.kakao.sdk.user.model.AccessTokenInfo
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.POST

interface UserApi {
    @GET("/v1/user/access_token_info")
    fun fetchAccessTokenInfo(): Call<AccessTokenInfo>

    @POST("/v1/user/logout")
    fun logout(): Call<Unit>
}
