/*
 * Turns a dialog click into an action on the host ListActionHelper for the given messages, passing
 * keepLocal through. Modes 0 and 2 act on any button; mode 1 and every other mode act only on the
 * positive button and otherwise dismiss the dialog and reset the toolbar.
 */
package app.dialog2

import net.daum.android.mail.legacy.model.SMessage
import android.content.DialogInterface
import app.mail.util2.MailUtils

class ActionListClickListener(private val host: ListActionHelper, private val actionList: List<SMessage>, private val keepLocal: Boolean, private val mode: Int) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        when (mode) {
            0 -> host.markSeen(actionList, keepLocal)
            1 -> if (which == DialogInterface.BUTTON_POSITIVE) {
                host.checkTrash(actionList, keepLocal)
            } else {
                // Mode 1 dismisses before the toolbar reset; the last branch does the same two
                // calls in reverse order.
                MailUtils.dismissSafely(dialog)
                host.notifyToolbarChange(0, false)
            }
            2 -> host.trash(actionList, keepLocal)
            else -> if (which == DialogInterface.BUTTON_POSITIVE) {
                // If anyMatches holds for the list, the messages are deleted outright; otherwise
                // they go through checkTrash, as in mode 1.
                if (ListActionHelper.anyMatches(actionList)) {
                    host.delete(actionList, keepLocal)
                } else {
                    host.checkTrash(actionList, keepLocal)
                }
            } else {
                host.notifyToolbarChange(0, false)
                MailUtils.dismissSafely(dialog)
            }
        }
    }
}
