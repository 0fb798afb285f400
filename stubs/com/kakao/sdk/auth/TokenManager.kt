// Stand-in for the Kakao SDK v2 (sign-in; the SDK is not served): keeps the sign-in token in memory.
package com.kakao.sdk.auth

import com.kakao.sdk.auth.model.OAuthToken

class TokenManager {
    @Volatile
    private var token: OAuthToken? = null

    fun getToken(): OAuthToken? = token

    fun setToken(token: OAuthToken?) {
        this.token = token
    }

    fun clear() {
        token = null
    }
}
