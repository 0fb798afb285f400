/*
 * Holds the outcome of a login as a serialisable value. It is built either from the login SDK's
 * MailLoginAccount or from a stored Account plus a token. getAuthType maps the provider to the
 * number DuplicateLoginCheck compares with stored accounts' incoming type, and toString masks
 * every identifying field.
 */
package app.login3

import account.login.isKakaoOAuthAccount
import android.text.TextUtils
import app.ui.Logger2
import app.ui.model.NotModifiedException
import app.ui.maskEmail
import app.ui.maskText as maskString
import app.write.address.EmailUtils
import auth.token.TokenType
import java.io.Serializable
import mail.login.MailLoginSdk
import net.daum.android.mail.legacy.model.Account
import net.daum.mf.login.model.MailLoginAccount

/**
 * 로그인에 성공하면 내려주는 값에 대한 정보
 */
class LoginResultInfo(
    val daumUserId: String,
    val kakaoAccountId: String?,
    val loginId: String,
    val daumId: String,
    val email: String,
    val token: String,
    val loginType: LoginProvider,
    val integrated: Boolean
) : Serializable {
    constructor(mailLoginAccount: MailLoginAccount) : this(
        getUserId(mailLoginAccount),
        mailLoginAccount.kakaoAccountId,
        mailLoginAccount.loginId,
        mailLoginAccount.daumId ?: "",
        getEmail(mailLoginAccount),
        mailLoginAccount.token,
        LoginProvider.DAUM,
        true
    )

    constructor(account: Account, token: String) : this(
        account.getDaumUserId(),
        account.getKakaoAccountId(),
        account.getIncomingUserid() ?: "",
        account.getUserid(),
        account.getEmail(),
        token,
        if (isKakaoOAuthAccount(account)) {
            // OAuth accounts get KAKAO when their incoming type is KAKAO cinnamon and DAUM_TOKEN
            // otherwise; all other accounts get DAUM. integrated is true only for the
            // DAUM_COMBINED_COOKIE account type.
            if (account.isIncomingKakaoCinnamon()) LoginProvider.KAKAO else LoginProvider.DAUM_TOKEN
        } else LoginProvider.DAUM,
        account.getAccountType() == TokenType.DAUM_COMBINED_COOKIE
    )

    fun getAuthType(): Int {
        return when (loginType) {
            // DAUM and DAUM_TOKEN share type 2, so the duplicate check treats them as the same.
            // The when has no else branch, so it compiles only while it covers every LoginProvider
            // value.
            LoginProvider.DAUM, LoginProvider.DAUM_TOKEN -> 2
            LoginProvider.KAKAO -> 3
        }
    }

    override fun toString() = StringBuilder("daumUserId=").append(maskString(daumUserId)
            ).append(", kakaoAccountId:").append(
            kakaoAccountId?.let { maskString(it) }
        ).append(" loginId:").append(maskEmail(loginId)).
            append(" daumId:").append(maskString(daumId)
            ).append(" email:").append(maskEmail(email)).
            append(" token:").append(maskString(token)).
            append(" loginType:").append(loginType
            ).append(" isItg:").append(integrated).toString()

    companion object {
        private fun getUserId(loginAccount: MailLoginAccount): String {
            // HM_CU 쿠키 값은 첫 글자가 앞에 붙은 값의 길이이고, 그 뒤가 userId 이다
            val userId = loginAccount.userId ?: try {
                // Example: cookie "HM_CU=3abcuser1" becomes "3abcuser1", and its first character 3
                // gives substring(4) = "user1". A non-digit first character throws, which is
                // caught and logged, and the result falls back to an empty string.
                MailLoginSdk.getCookies(loginAccount)
                    .firstOrNull { it.startsWith("HM_CU") }
                    ?.replace("HM_CU=", "")
                    ?.let { it.substring(it.substring(0, 1).toInt() + 1) }
            } catch (e: Throwable) {
                if (e is NotModifiedException) {
                    Logger2.error("extension", "tryOrNull " + e.localizedMessage)
                } else {
                    Logger2.error("extension", "tryOrNull", e)
                }
                null
            }
            return userId ?: ""
        }

        private fun getEmail(status: MailLoginAccount): String {
            // '+' 로 시작하는 daumId 는 loginId 가 유효한 이메일이면 그대로 사용한다
            val daumId = status.daumId
            // With daumId "+abc", a valid loginId is returned unchanged. An invalid loginId gives
            // "abc" plus the first fixed suffix, with the "+" kept if daumId contains CRLF. A
            // plain "abc" gets the other suffix, and a null or empty daumId gives an empty string.
            return if (!TextUtils.isEmpty(daumId) && daumId!!.startsWith("+")) {
                val email = status.loginId
                if (EmailUtils.isValidEmail(email))
                    email
                else
                    (if (!daumId.contains("\r\n")) daumId.substring(1) else daumId) + "@corp.example"
            } else if (!TextUtils.isEmpty(daumId)) daumId + "@daum.net" else ""
        }
    }

    /**
     * equals and hashCode compare all eight properties, so two results differing only in token are
     * unequal.
     */
    override fun equals(other: Any?): kotlin.Boolean {
        if (this === other) return true
        if (other !is LoginResultInfo) return false

        if (daumUserId != other.daumUserId) return false
        if (kakaoAccountId != other.kakaoAccountId) return false
        if (loginId != other.loginId) return false
        if (daumId != other.daumId) return false
        if (email != other.email) return false
        if (token != other.token) return false
        if (loginType != other.loginType) return false
        if (integrated != other.integrated) return false

        return true
    }

    override fun hashCode(): Int {
        var result = daumUserId.hashCode()
        result = 31 * result + (kakaoAccountId?.hashCode() ?: 0)
        result = 31 * result + loginId.hashCode()
        result = 31 * result + daumId.hashCode()
        result = 31 * result + email.hashCode()
        result = 31 * result + token.hashCode()
        result = 31 * result + loginType.hashCode()
        result = 31 * result + if (integrated) 1 else 0
        return result
    }
}
