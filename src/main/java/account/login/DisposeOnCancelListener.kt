package account.login

import android.content.DialogInterface
import xc.b_2

class DisposeOnCancelListener(private val disposable: b_2, private val index: Int) : DialogInterface.OnCancelListener {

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
