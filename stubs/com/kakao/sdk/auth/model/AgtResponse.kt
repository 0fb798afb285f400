// Stand-in for the Kakao SDK v2 (sign-in; the SDK is not served): the body of an app-to-web token answer.
package com.kakao.sdk.auth.model

data class AgtResponse(val agt: String)
