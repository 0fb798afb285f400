// Stand-in for the Kakao SDK v2 (sign-in; the SDK is not served): what a token check answers.
package com.kakao.sdk.user.model

data class AccessTokenInfo(val id: Long?, val expiresIn: Long)
