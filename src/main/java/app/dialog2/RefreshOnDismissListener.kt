/*
 * Clears the host's selection whenever the dialog is dismissed; every branch, the else included,
 * makes the same call, so mode has no effect.
 */
package app.dialog2

import android.content.DialogInterface

class RefreshOnDismissListener(private val host: ListActionHelper, private val mode: Int) : DialogInterface.OnDismissListener {

    /**
     * Dismissal also fires when a click listener closes the dialog through
     * MailUtils.dismissSafely, so every such close clears the selection.
     */
    override fun onDismiss(dialog: DialogInterface) {
        when (mode) {
            0 -> host.clearSelection()
            1 -> host.clearSelection()
            2 -> host.clearSelection()
            3 -> host.clearSelection()
            4 -> host.clearSelection()
            5 -> host.clearSelection()
            6 -> host.clearSelection()
            7 -> host.clearSelection()
            else -> host.clearSelection()
        }
    }
}
