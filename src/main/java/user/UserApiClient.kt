package user

import dc.r_2
import retrofit2.Retrofit
import app.network.NetworkClient

class UserApiClient {

    private val userApi: UserApi = (NetworkClient.client.value as Retrofit).create(UserApi::class.java)

    private val tokenManagerProvider: r_2 = r_2.c.value as r_2

    companion object {
        /**
         * Built once on first access; default lazy synchronizes that first construction across
         * threads.
         */
        val instance: UserApiClient by lazy { UserApiClient() }
    }

}
