/*
 * Holds the outcome of one real connection or login test for an account and turns it into a
 * message for the user.
 */
package app.account.command

import net.daum.android.mail.MailApplication
import javax.mail.AuthenticationFailedException
import net.daum.android.mail.R
import net.daum.android.mail.legacy.model.Account

/** 계정 실제 연결/로그인 테스트 결과.  */
data class ConnectionTestResult(
        val account: Account,
        @JvmField val type: ResultCode,
        val e: Throwable?
) {
    @JvmField
    val message: String = e?.message ?: ""

    val isSuccess: Boolean
        get() = type == ResultCode.SUCCESS

    fun getResultMessage(): String {
        return when (type) {
            ResultCode.SUCCESS -> MailApplication.getInstance().getString(R.string.provider_success)
            else -> when (e) {
                is AuthenticationFailedException -> MailApplication.getInstance().getString(
                        R.string.provider_fail_auth_format,
                        account.connectionTestType()
                )
                else -> MailApplication.getInstance().getString(
                        R.string.provider_fail_connect_format,
                        account.connectionTestType()
                )
            }
        }
    }

    override fun toString(): String {
        return "ClientConnectionTestResult(account=" + account + ", type=" + type + ", e=" + e + ")"
    }
}
