package account.login

import android.app.Dialog
import reactive.DialogHolder

class DialogCancelSetter(private val listener: DialogHolder) : (Any?) -> Unit {
    /**
     * p1 must be a Dialog; its cancel listener is built with kind 1.
     */
    override fun invoke(p1: Any?) {
        (p1 as Dialog).setOnCancelListener(DialogBuilder(listener, 1))
    }
}
