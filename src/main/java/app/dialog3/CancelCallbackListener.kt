/*
 * Forwards a dialog cancel to the stored next action. Every kind, including values outside 0 to 5,
 * calls next once with no arguments.
 */
package app.dialog3

import android.content.DialogInterface

class CancelCallbackListener(
    @JvmField val kind: Int,
    @JvmField val next: () -> Unit
) : DialogInterface.OnCancelListener {

    override fun onCancel(di: DialogInterface?) {
        when (kind) {
            0 -> next()
            1 -> next()
            2 -> next()
            3 -> next()
            4 -> next()
            5 -> next()
            else -> next()
        }
    }
}
