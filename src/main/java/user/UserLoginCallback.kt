package user

import com.kakao.sdk.user.model.AccessTokenInfo
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

/**
 * Hands the outcome of an access-token-info request to [callback]: the body on success, else the
 * HTTP error or the failure.
 */
class UserLoginCallback(private val callback: (AccessTokenInfo?, Throwable?) -> Unit) : Callback<AccessTokenInfo> {

    override fun onResponse(call: Call<AccessTokenInfo>, response: Response<AccessTokenInfo>) {
        if (response.isSuccessful) {
            callback(response.body(), null)
        } else {
            callback(null, HttpException(response))
        }
    }

    override fun onFailure(call: Call<AccessTokenInfo>, t: Throwable) {
        callback(null, t)
    }
}
