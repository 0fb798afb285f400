// Stand-in for the Kakao SDK v2 (sign-in; the SDK is not served): the approval type the app registers with.
package com.kakao.sdk.common.model

open class ApprovalType(val value: String? = null)
