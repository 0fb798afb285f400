/*
 * Runs the callback on every dismissal. Both branches do the same, so kind changes nothing.
 */
package dialog

import android.content.DialogInterface

class DismissCallback(val kind: Int, val callback: () -> Unit) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface) {
        when (kind) {
            0 -> callback.invoke()
            else -> callback.invoke()
        }
    }
}
