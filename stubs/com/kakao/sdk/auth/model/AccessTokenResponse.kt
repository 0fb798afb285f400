// Stand-in for the Kakao SDK v2 (sign-in; the SDK is not served): the body of a token answer.
package com.kakao.sdk.auth.model

data class AccessTokenResponse(
    val accessToken: String,
    val expiresIn: Long,
    val refreshToken: String?,
    val refreshTokenExpiresIn: Long?,
)
