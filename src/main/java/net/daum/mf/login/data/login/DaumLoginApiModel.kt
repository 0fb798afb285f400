package net.daum.mf.login.data.login

import qb.a_2
import qb.c_2

/**
 * Every field is nullable with a null default, so a response missing any key still builds.
 * toLoginResult decides what is required.
 */
internal data class DaumLoginApiModel(
    @field:a_2
    @field:c_2("result")
    val code: String? = null,

    @field:a_2
    @field:c_2("userid")
    val userId: String? = null,

    @field:a_2
    @field:c_2("loginid")
    val loginId: String? = null,

    @field:a_2
    @field:c_2("daumid")
    val daumId: String? = null,

    @field:a_2
    @field:c_2("kakaoEmailId")
    val kakaoEmailId: String? = null,

    @field:a_2
    @field:c_2("redirectUrl")
    val redirectUrl: String? = null,

    @field:a_2
    @field:c_2("title")
    val title: String? = null,

    @field:a_2
    @field:c_2("message")
    val message: String? = null,

    @field:a_2
    @field:c_2("termOfLoginValidity")
    val termOfLoginValidity: String? = null,

    @field:a_2
    @field:c_2("kakaoAccountId")
    val kakaoAccountId: String? = null,

    @field:a_2
    @field:c_2("button")
    val buttons: List<Button2>? = null,
) {
    /**
     * This is not a data class, so two Button2 with equal fields are not equal.
     */
    class Button2(
        @field:a_2
        @field:c_2("title")
        val title: String? = null,
        @field:a_2
        @field:c_2("redirectUrl")
        val redirectUrl: String? = null
    )

    /**
     * Button2 has no toString, so buttons prints object identities, not titles and URLs.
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
