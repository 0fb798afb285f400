// Stand-in for the Kakao SDK v2 (sign-in; the SDK is not served): gives the token manager in use.
package com.kakao.sdk.auth

class TokenManagerProvider(var manager: TokenManager = TokenManager()) {
    companion object {
        @JvmStatic
        val instance: TokenManagerProvider by lazy { TokenManagerProvider() }
    }
}
