/*
 * Completes a successful login in two stages. DuplicateLoginCheck creates it in mode 1, where the
 * Boolean means an equal account already exists. A duplicate fails with -11004 and the result's
 * email; otherwise MailUtils.makeCinnamonAccount starts with a new mode 0 instance as its
 * completion. In mode 0 the Boolean means the account exists after insertion, which leads to
 * onResult, or else to failure -11005.
 */
package app.login3

import android.util.Log
import app.mail.util.MailUtils
import app.ui.Logger2
import app.ui.maskEmail

/**
 * 로그인 성공 후 계정 중복 확인 및 DB 추가 결과 처리
 */
class LoginDbInsertCallback(
    val result: LoginResultInfo,
    val callback: DuplicateLoginCheck,
    val checkResult: Int
) : (Boolean) -> Unit {
    override fun invoke(dbExist: Boolean) {
        val resultInfo = result
        val loginCheck = callback
        when(checkResult) {
            0 -> {
                if (dbExist) {
                    Logger2.printLog(Log.VERBOSE, "CreateLoginCallback", "[mobile Login] onLoginSuccess daum=" + maskEmail(resultInfo.email) + " loginId:" + maskEmail(resultInfo.loginId))
                    loginCheck.callback.onResult(resultInfo)
                } else {
                    Logger2.printLog(Log.WARN, "CreateLoginCallback", "[mobile Login] onLoginSuccess but fail to add db daum=" + maskEmail(resultInfo.email) + " loginId:" + maskEmail(resultInfo.loginId))
                    loginCheck.callback.onFailure(-11005, "", "")
                }
            }
            else -> {
                // Any mode other than 0 is handled as the duplicate check; in this package,
                // instances are created only with 0 or 1.
                if(dbExist) {
                    Logger2.printLog(Log.WARN, "CreateLoginCallback", "[mobile Login] onLoginSuccess but already has same account daum=" + maskEmail(resultInfo.email) + " loginId:" + maskEmail(resultInfo.loginId))
                    loginCheck.callback.onFailure(-11004, "", resultInfo.email)
                } else {
                    MailUtils.makeCinnamonAccount(
                        loginCheck.activity,
                        resultInfo,
                        true,
                        LoginDbInsertCallback(resultInfo, loginCheck, 0)
                    )
                }
            }
        }
    }
}
