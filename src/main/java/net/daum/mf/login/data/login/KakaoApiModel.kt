package net.daum.mf.login.data.login

import qb.a_2
import qb.c_2

internal data class KakaoApiModel(
    // 토큰
    @field:a_2
    @field:c_2("access_token")
    val accessToken: String? = null,
    // 재발급
    @field:a_2
    @field:c_2("refresh_token")
    val refreshToken: String? = null,
    @field:a_2
    @field:c_2("error")
    private val error: String? = null,
    @field:a_2
    @field:c_2("error_description")
    val errorDescription: String? = null
) {
    /**
     * This lists all four fields, including the private error, which has no public getter.
     */
    override fun toString(): String {
        return "KakaoApiModel(" +
            "accessToken=$accessToken, " +
            "refreshToken=$refreshToken, " +
            "error=$error, " +
            "errorDescription=$errorDescription" +
            ")"
    }
}
