package account.login

import android.app.Dialog
import io.reactivex.disposables.Disposable

class DialogCancelSetter(private val listener: Disposable) : (Any?) -> Unit {
    /**
     * p1 must be a Dialog; its cancel listener is built with kind 1.
     */
    override fun invoke(p1: Any?) {
        (p1 as Dialog).setOnCancelListener(DisposeOnCancelListener(listener, 1))
    }
}
