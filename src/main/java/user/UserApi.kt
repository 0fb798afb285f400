package user

import com.kakao.sdk.user.model.AccessTokenInfo
import retrofit2.Call
import lo.f_2
import lo.o_2

interface UserApi {
    @f_2("/v1/user/access_token_info")
    fun fetchAccessTokenInfo(): Call<AccessTokenInfo>

    /**
     * The Unit result tells callers only whether the call succeeded.
     */
    @o_2("/v1/user/logout")
    fun logout(): Call<Unit>
}
