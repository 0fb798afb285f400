// Stand-in for the Kakao SDK v2 (sign-in; the SDK is not served): the server phases the app can sign in against.
package com.kakao.sdk.partner.model

enum class KakaoPhase { DEV, SANDBOX, CBT, PRODUCTION }
