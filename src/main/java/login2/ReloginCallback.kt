/*
 * Passes the outcome of a two-argument re-login callback into an RxJava SingleEmitter, with the
 * path fixed once by mode.
 */
package login2

import app.folder.RxHelper
import app.ui.Logger2
import io.reactivex.SingleEmitter
import net.daum.mf.login.model.MailLoginAccount

/**
 * Mode 0 receives the re-logged-in account, any other mode receives the re-login error.
 */
class ReloginCallback (
    private val target: SingleEmitter<MailLoginAccount>,
    private val mode: Int
) : (MailLoginAccount, Any) -> Unit {

    override fun invoke(account: MailLoginAccount, value: Any) {
        when (mode) {
            0 -> {
                // The second argument, not the first, is emitted; a value of another type throws
                // ClassCastException.
                target.onSuccess(value as MailLoginAccount)
            }
            else -> {
                val error = value as Throwable
                Logger2.error("LoginHelper", "fail re-login when create", error)
                // The error reaches the emitter only while it is still active, as
                // errorSingleIfActive decides.
                RxHelper.errorSingleIfActive(target, error)
            }
        }
    }
}
