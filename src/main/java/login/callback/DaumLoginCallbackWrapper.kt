/*
 * Turns mobile login results into calls on an optional LoginCallback, logging each success with
 * the daum ID and login ID masked. A success whose daumId is present and non-empty becomes
 * onResult with a LoginResultInfo. A missing or empty daumId becomes onFailure with code -11005.
 * onError passes errors straight through, turning null strings into empty ones.
 */
package login.callback

import android.util.Log
import app.login3.LoginCallback
import app.login3.LoginResultInfo
import app.login3.ReLoginCallback
import app.ui.Logger2
import net.daum.android.mail.legacy.model.Account
import net.daum.mf.login.model.MailLoginAccount

class DaumLoginCallbackWrapper(
    account: Account,
    private val callerName: String,
    b: ReLoginCallback?
) {
    /**
     * Assigned from b in init and possibly null, in which case no callback method is invoked.
     */
    private val callback: LoginCallback?

    fun onError(errorCode: Int, data: String?, errorMessage: String?) {
        callback?.onFailure(
            errorCode,
            data ?: "",
            errorMessage ?: ""
        )
    }

    fun onLoginSuccess(loginAccount: MailLoginAccount) {
        var trace: String? = null
        var daumId = loginAccount.daumId
        if (daumId != null) {
            trace = Logger2.maskString(daumId)
        }
        val maskedLoginId = Logger2.maskEmail(loginAccount.loginId)
        Logger2.printLog(
            Log.INFO,
            "DaumReLoginCallbackWrapper",
            "[mobile Login] onLoginSuccess caller:$callerName daum=$trace loginId:$maskedLoginId"
        )
        // daumId is read again after logging, so the check uses the current value; the error
        // message carries only the masked form, or the text null.
        daumId = loginAccount.daumId
        if (daumId == null || daumId.length == 0) {
            val message: String? =
                "invalid callback daumId:" + if (daumId != null) Logger2.maskString(daumId) else null
            onError(-11005, message, "")
        } else {
            callback?.onResult(
                LoginResultInfo(
                    loginAccount
                )
            )
        }
    }

    init {
        callback = b
    }
}
