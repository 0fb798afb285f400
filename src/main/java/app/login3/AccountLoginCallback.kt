/*
 * Adapts LoginCallback onto an Rx SingleEmitter. A successful result goes to
 * RxHelper.successSingleIfActive. A failure is logged with the account's masked email, then its
 * numeric code is mapped to an exception that is emitted as the Single's error.
 */
package app.login3

import app.error2.UnknownException
import app.folder.RxHelper
import app.login.LoginException
import io.reactivex.SingleEmitter
import app.ui.Logger2
import app.ui.maskEmail
import javax.mail.AuthenticationFailedException
import net.daum.android.mail.legacy.model.Account

class AccountLoginCallback(val view: SingleEmitter<Any>, val account: Account, val callback: LoginRefresher) : LoginCallback {
    override fun onResult(resultInfo: LoginResultInfo) {
        RxHelper.successSingleIfActive(view, resultInfo)
    }

    override fun onFailure(errCode: Int, errorMessage: String, loginId: String) {
        Logger2.error(
            "LoginInterface",
            "[mobile Login] onLoginFail refreshIfNeed account:" + account.getEmail()?.let { maskEmail(it) } + " errorCode:" + errCode + " message:" + errorMessage
        )
        // Codes 0, 1, 3 and 4 become AuthenticationFailedException carrying the masked login id. Code 2 and every unlisted
        // code become LoginFailException.
        val e: Exception = when (errCode) {
            0, 1, 3, 4 -> AuthenticationFailedException(maskEmail(loginId) + " 로그인 실패 입니다. error-code:" + errCode + " message:" + errorMessage)
            // The codes handled in the else branch include ones raised by LoginRefresher: -11006
            // (auth failures over the limit) becomes AuthenticationFailedException and -10004 (no
            // network) becomes UnknownException. -10007 also gives AuthenticationFailedException,
            // while -11000, -11007 and any other code give LoginException.
            2 -> LoginException()
            else -> when (errCode) {
                -11006 -> AuthenticationFailedException("refresh common fail " + errorMessage + " (errorCode:" + errCode + ")")
                -11000, -11007 -> LoginException()
                -10004 -> UnknownException(errorMessage)
                -10007 -> AuthenticationFailedException("invalid inner oauth token " + errorMessage + " (errorCode:" + errCode + ")")
                else -> LoginException()
            }
        }
        // Once the emitter is disposed, the error is dropped.
        val emitter = view
        if (!emitter.isDisposed()) {
            emitter.onError(e)
        }
    }
}
