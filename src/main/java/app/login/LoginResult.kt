package app.login

/**
 * A successful portal login: the ids the login server returned and how long the login stays valid
 * (seconds). daumId, redirectUrl and the Kakao ids may be missing.
 */
data class LoginResult(
    val userId: String,
    val loginId: String,
    val daumId: String?,
    val termOfLoginValidity: Long,
    val redirectUrl: String?,
    val kakaoAccountId: String?,
    val kakaoEmailId: String?,
)
