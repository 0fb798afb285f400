package login

/**
 * How an account signs in to the portal: with portal login cookies (DAUM), with a Kakao token
 * (KAKAO), or through the mobile login SDK (MOBILE).
 */
enum class LoginType {
    DAUM,
    KAKAO,
    MOBILE
}
