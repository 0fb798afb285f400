package user

import dc.r_2
import ec.c_2
import io.w0_2

class UserApiClient {

    private val userApi: UserApi = (c_2.a.value as w0_2).b(UserApi::class.java)

    private val tokenManagerProvider: r_2 = r_2.c.value as r_2

    companion object {
        /**
         * Built once on first access; default lazy synchronizes that first construction across
         * threads.
         */
        val instance: UserApiClient by lazy { UserApiClient() }
    }

}
