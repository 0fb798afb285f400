package app.login3

import android.content.DialogInterface
import android.util.Log
import app.ui.Logger2
import app.ui.maskEmail
import dialog.CustomDialogBuilder

/**
 * The two follow-ups of a re-login ([ReLoginCallback]) for the login result status.
 * Kind 0 takes the result of MailUtils.makeCinnamonAccount: a stored account reports the login to
 * the wrapped callback, a failed insert reports -11005 (as LoginDbInsertCallback does).
 * Kind 1 configures the "create the other account?" dialog: cancelling it (back key, outside tap)
 * ends the login as the cancel button does, with -10008.
 */
class DefaultValues(
    private val reLoginCallback: ReLoginCallback,
    private val status: LoginResultInfo,
    private val kind: Int
) : Function1<Any?, Unit> {
    override fun invoke(arg: Any?) {
        when (kind) {
            0 -> {
                if (arg as Boolean) {
                    Logger2.printLog(Log.VERBOSE, "ReLoginUpdateCallback", "[mobile Login] onLoginSuccess loginId:" + maskEmail(status.loginId))
                    reLoginCallback.callback.onResult(status)
                } else {
                    Logger2.printLog(Log.WARN, "ReLoginUpdateCallback", "[mobile Login] onLoginSuccess but fail to add db loginId:" + maskEmail(status.loginId))
                    reLoginCallback.callback.onFailure(-11005, "", "")
                }
            }
            else -> {
                val builder = arg as CustomDialogBuilder
                builder.dialogTypeCustomCancelListener = DialogInterface.OnCancelListener {
                    reLoginCallback.callback.onFailure(-10008, "cancel login", status.loginId)
                }
            }
        }
    }
}
