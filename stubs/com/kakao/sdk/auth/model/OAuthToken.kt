// Stand-in for the Kakao SDK v2 (sign-in; the SDK is not served): the sign-in token the app keeps and sends.
package com.kakao.sdk.auth.model

import java.util.Date

data class OAuthToken(
    val accessToken: String,
    val accessTokenExpiresAt: Date,
    val refreshToken: String,
    val refreshTokenExpiresAt: Date,
)
