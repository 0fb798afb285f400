package app.login3

import android.content.DialogInterface
import android.util.Log
import app.ui.Logger2
import app.ui.maskEmail
import dialog.CustomDialogBuilder

/**
 * The two follow-ups of a login wrapper ([ReLoginCallback], or [RefreshLoginCallback] for kind 0)
 * for the login result status; both report to the callback the wrapper wraps.
 * Kind 0 takes the result of MailUtils.makeCinnamonAccount: a stored account reports the login to
 * the wrapped callback, a failed insert reports -11005 (as LoginDbInsertCallback does).
 * Kind 1 configures the "create the other account?" dialog: cancelling it (back key, outside tap)
 * ends the login as the cancel button does, with -10008.
 */
class DefaultValues(
    private val owner: LoginCallback,
    private val status: LoginResultInfo,
    private val kind: Int
) : Function1<Any?, Unit> {
    private val wrapped: LoginCallback
        get() = if (owner is ReLoginCallback) owner.callback else (owner as RefreshLoginCallback).callback

    override fun invoke(arg: Any?) {
        when (kind) {
            0 -> {
                if (arg as Boolean) {
                    Logger2.printLog(Log.VERBOSE, "ReLoginUpdateCallback", "[mobile Login] onLoginSuccess loginId:" + maskEmail(status.loginId))
                    wrapped.onResult(status)
                } else {
                    Logger2.printLog(Log.WARN, "ReLoginUpdateCallback", "[mobile Login] onLoginSuccess but fail to add db loginId:" + maskEmail(status.loginId))
                    wrapped.onFailure(-11005, "", "")
                }
            }
            else -> {
                val builder = arg as CustomDialogBuilder
                builder.dialogTypeCustomCancelListener = DialogInterface.OnCancelListener {
                    wrapped.onFailure(-10008, "cancel login", status.loginId)
                }
            }
        }
    }
}
