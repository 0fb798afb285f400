package account.login

import android.app.Dialog
import io.reactivex.disposables.Disposable

class CancelListenerLambda(disposable: Disposable, private val index: Int) : (Any?) -> Any? {
    private val disposable: Disposable = disposable

    private fun setCancelListener(param0: Dialog): Any {
        when (index) {
            0 -> {
                // Any non-zero index uses listener index 2, which behaves the same as 0. The
                // result is setOnCancelListener's Unit.
                return param0.setOnCancelListener(DisposeOnCancelListener(disposable, 0))
            }
            else -> {
                return param0.setOnCancelListener(DisposeOnCancelListener(disposable, 2))
            }
        }

    }

    override fun invoke(p1: Any?): Any {
        return setCancelListener(p1 as Dialog)
    }

}
