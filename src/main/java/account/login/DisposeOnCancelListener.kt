/*
 * A dialog cancel listener that disposes a held RxJava Disposable, so backing out of the dialog
 * stops the work it belongs to. CancelListenerLambda creates it with index 0 or 2.
 */
package account.login

import android.content.DialogInterface
import io.reactivex.disposables.Disposable

class DisposeOnCancelListener(private val disposable: Disposable, private val index: Int) : DialogInterface.OnCancelListener {

    /**
     * Every index behaves the same: cancel disposes only when not already disposed.
     */
    override fun onCancel(dialog: DialogInterface) {
        when (index) {
            0 -> {
                // The isDisposed check makes a repeated cancel, or a cancel after the subscription
                // has already ended, do nothing.
                if(!disposable.isDisposed){
                    disposable.dispose()
                }
            }
            1 -> {
                if (!disposable.isDisposed) {
                    disposable.dispose()
                }
            }
            else -> {
                if (!disposable.isDisposed) {
                    disposable.dispose()
                }
            }
        }
    }

}
