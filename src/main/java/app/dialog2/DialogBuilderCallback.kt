/*
 * Shows the long-list dialog built from the delivered CustomDialogBuilder on the host's activity;
 * both branches make the same call, so mode does not change the result.
 */
package app.dialog2

import app.command.ResultListener
import dialog.CustomDialogBuilder

class DialogBuilderCallback(private val host: ListActionHelper, private val mode: Int) : ResultListener {
    override fun onResult(dialogBuilder: CustomDialogBuilder) {
        when (mode) {
            0 -> host.activity.showDialog(dialogBuilder.createLongListDialog())
            else -> host.activity.showDialog(dialogBuilder.createLongListDialog())
        }
    }
}
