/*
 * Refreshes the settings adapter when a dialog is dismissed; every type runs the same
 * adapter.refresh call.
 */
package app.account.actions

import android.content.DialogInterface

class DialogDismissListener(val adapter: SettingsAdapter, val type: Int) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
        when (type) {
            0 -> {
                adapter.refresh()
            }
            1 -> {
                adapter.refresh()
            }
            else -> {
                adapter.refresh()
            }
        }
    }

}
