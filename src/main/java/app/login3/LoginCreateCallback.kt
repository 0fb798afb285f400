/*
 * Completes a login started through a ReLoginCallback, and checkResult selects the mode. In mode 0
 * and in every mode other than 1, the argument is a Boolean saying whether the account now exists
 * in the database. That outcome goes to callback.callback as onResult, or as onFailure with code
 * -10000 and the result's login id. In mode 1 the argument is instead a CustomDialogBuilder, which
 * gets cancel and dismiss listeners carrying the same callback.
 */
package app.login3

import android.util.Log
import app.dialog3.MultiCancelListener
import app.ui.Logger2
import app.ui.maskEmail
import dialog.CustomDialogBuilder
import dialog.DismissActionListener

/**
 * 계졍으로 로그인 생성 "이후" 처리
 */
class LoginCreateCallback(
        val callback: ReLoginCallback,
        val result: LoginResultInfo,
        val checkResult:Int

) : (Any?) -> Unit {
    override fun invoke(dbExistOrDialog: Any?) {
        when(checkResult) {
            0 -> {
                // Mode 0 differs from the default branch only in its logging: verbose on success
                // and warn on failure, both with masked request and result ids.
                val dbExist = dbExistOrDialog as kotlin.Boolean
                val resultInfo = result
                val reLogin = callback
                if (dbExist) {
                    Logger2.printLog(Log.VERBOSE, "CreateLoginCallback", "[mobile Login] onLoginSuccess request:(" + maskEmail(reLogin.loginId) + ") daum=" + maskEmail(resultInfo.email) + " loginId:" + maskEmail(resultInfo.loginId))
                    reLogin.callback.onResult(resultInfo)
                } else {
                    Logger2.printLog(Log.WARN, "CreateLoginCallback", "[mobile Login] onLoginSuccess but fail to add db daum=" + maskEmail(resultInfo.email) + " loginId:" + maskEmail(resultInfo.loginId))
                    reLogin.callback.onFailure(-10000, "create fail", resultInfo.loginId)
                }
            }
            1 -> {
                (dbExistOrDialog as CustomDialogBuilder).apply {
                    dialogTypeCustomCancelListener = MultiCancelListener(2, callback, result)
                    dialogTypeCustomDismissListener = DismissActionListener(callback, 2)
                }
            }
            else -> {
                val dbExist = dbExistOrDialog as kotlin.Boolean
                if (dbExist) {
                    callback.callback.onResult(result)
                } else {
                    callback.callback.onFailure(-10000, "create fail", result.loginId)
                }
            }
        }
    }

}
