/*
 * Provides one lazily built shared client that creates UserApi from the Retrofit held in
 * NetworkClient.client and keeps the TokenManagerProvider instance.
 */
package user

import com.kakao.sdk.auth.TokenManagerProvider
import retrofit2.Retrofit
import app.network.NetworkClient

class UserApiClient {

    /**
     * The cast fails if NetworkClient.client's value is not a Retrofit.
     */
    val userApi: UserApi = (NetworkClient.client.value as Retrofit).create(UserApi::class.java)

    private val tokenManagerProvider: TokenManagerProvider = TokenManagerProvider.instance

    companion object {
        val instance: UserApiClient by lazy { UserApiClient() }
    }

}
