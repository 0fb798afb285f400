// Stand-in for the Kakao SDK v2 (sign-in; the SDK is not served): the errors its calls end with.
package com.kakao.sdk.common.model

sealed class KakaoSdkError(message: String?) : RuntimeException(message)

enum class ClientErrorCause { Cancelled, Unknown }

class ClientError(val reason: ClientErrorCause, message: String? = null) : KakaoSdkError(message ?: reason.name)

enum class AuthErrorCause { InvalidGrant, Unknown }

class AuthError(val statusCode: Int, val reason: AuthErrorCause, message: String? = null) : KakaoSdkError(message ?: reason.name)

enum class ApiErrorCause { InvalidToken, Unknown }

class ApiError(val statusCode: Int, val reason: ApiErrorCause, message: String? = null) : KakaoSdkError(message ?: reason.name)
