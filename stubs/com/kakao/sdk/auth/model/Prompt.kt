// Stand-in for the Kakao SDK v2 (sign-in; the SDK is not served): what the sign-in page is asked to show.
package com.kakao.sdk.auth.model

enum class Prompt {
    LOGIN,
    UNIFY_DAUM,
}
