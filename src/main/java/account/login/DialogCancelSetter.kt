package account.login

import android.app.Dialog
import io.reactivex.disposables.Disposable

class DialogCancelSetter(private val listener: Disposable) : (Any?) -> Unit {
    /**
     * dialog must be a Dialog; its cancel listener is built with kind 1.
     */
    override fun invoke(dialog: Any?) {
        (dialog as Dialog).setOnCancelListener(DisposeOnCancelListener(listener, 1))
    }
}
