/*
 * Holds the Daum login response as Gson reads it. Every field is nullable with a null default, so
 * keys absent from the JSON leave nulls, and the JSON "result" key fills code. toLoginResult
 * treats code "200" as success and uses the other fields either to build a LoginResult or to
 * describe the failure.
 */
package net.daum.mf.login.data.login

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

internal data class DaumLoginApiModel(
    @field:Expose
    @field:SerializedName("result")
    val code: String? = null,

    @field:Expose
    @field:SerializedName("userid")
    val userId: String? = null,

    @field:Expose
    @field:SerializedName("loginid")
    val loginId: String? = null,

    @field:Expose
    @field:SerializedName("daumid")
    val daumId: String? = null,

    @field:Expose
    @field:SerializedName("kakaoEmailId")
    val kakaoEmailId: String? = null,

    @field:Expose
    @field:SerializedName("redirectUrl")
    val redirectUrl: String? = null,

    @field:Expose
    @field:SerializedName("title")
    val title: String? = null,

    @field:Expose
    @field:SerializedName("message")
    val message: String? = null,

    @field:Expose
    @field:SerializedName("termOfLoginValidity")
    val termOfLoginValidity: String? = null,

    @field:Expose
    @field:SerializedName("kakaoAccountId")
    val kakaoAccountId: String? = null,

    @field:Expose
    @field:SerializedName("button")
    val buttons: List<Button2>? = null,
) {
    /**
     * One entry of the "button" array; toLoginResult turns its title and redirectUrl into a
     * KeyValuePair.
     */
    class Button2(
        @field:Expose
        @field:SerializedName("title")
        val title: String? = null,
        @field:Expose
        @field:SerializedName("redirectUrl")
        val redirectUrl: String? = null
    )

    /**
     * Replaces the generated data-class toString; Button2 is not a data class, so buttons print in
     * the default Object form.
     */
    override fun toString(): String {
        return "DaumLoginApiModel(" +
            "code=$code, " +
            "userId=$userId, " +
            "loginId=$loginId, " +
            "daumId=$daumId, " +
            "kakaoEmailId=$kakaoEmailId, " +
            "redirectUrl=$redirectUrl, " +
            "title=$title, " +
            "message=$message, " +
            "termOfLoginValidity=$termOfLoginValidity, " +
            "kakaoAccountId=$kakaoAccountId, " +
            "buttons=$buttons" +
            ")"
    }
}
