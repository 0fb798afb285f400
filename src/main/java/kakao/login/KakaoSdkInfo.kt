/*
 * Holds the SDK app key, Android key hash and KA header together.
 */
package kakao.login

data class KakaoSdkInfo(
    val appKey: String,
    val androidKeyHash: String,
    val kaHeader: String
)
