/*
 * Given a dialog, installs a cancel listener that disposes the held Disposable, so cancelling the
 * dialog stops the subscription behind it. Index 0 passes 0 and any other index passes 2 to
 * DisposeOnCancelListener.
 */
package account.login

import android.app.Dialog
import io.reactivex.disposables.Disposable

class CancelListenerLambda(disposable: Disposable, private val index: Int) : (Any?) -> Any? {
    private val disposable: Disposable = disposable

    private fun setCancelListener(dialog: Dialog): Any {
        when (index) {
            0 -> {
                return dialog.setOnCancelListener(DisposeOnCancelListener(disposable, 0))
            }
            else -> {
                return dialog.setOnCancelListener(DisposeOnCancelListener(disposable, 2))
            }
        }

    }

    /**
     * The argument must be a Dialog, otherwise the cast throws.
     */
    override fun invoke(dialog: Any?): Any {
        return setCancelListener(dialog as Dialog)
    }

}
