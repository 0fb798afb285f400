package account.login

import android.content.DialogInterface
import io.reactivex.disposables.Disposable

class DisposeOnCancelListener(private val disposable: Disposable, private val index: Int) : DialogInterface.OnCancelListener {

    /**
     * Every index behaves the same: cancel calls d() only when f() returns false.
     */
    override fun onCancel(dialog: DialogInterface) {
        when (index) {
            0 -> {
                if(!disposable.f()){
                    disposable.d()
                }
            }
            1 -> {
                if (!disposable.f()) {
                    disposable.d()
                }
            }
            else -> {
                if (!disposable.f()) {
                    disposable.d()
                }
            }
        }
    }

}
