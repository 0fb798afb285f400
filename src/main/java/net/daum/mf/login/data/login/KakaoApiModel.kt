/*
 * Gson model of a token response, with access and refresh tokens on success and error and
 * errorDescription otherwise, each null when its key is missing.
 */
package net.daum.mf.login.data.login

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

internal data class KakaoApiModel(
    // 토큰
    @field:Expose
    @field:SerializedName("access_token")
    val accessToken: String? = null,
    // 재발급
    @field:Expose
    @field:SerializedName("refresh_token")
    val refreshToken: String? = null,
    @field:Expose
    @field:SerializedName("error")
    private val error: String? = null,
    @field:Expose
    @field:SerializedName("error_description")
    val errorDescription: String? = null
) {
    /**
     * The private error field is still printed here, alongside both tokens.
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
