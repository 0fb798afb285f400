/*
 * Forwards an undo button click to the lazy action callback with the host activity and the clicked
 * view; both kind branches do the same, so kind changes nothing here.
 */
package app.dialog2

import android.view.View
import app.notify2.MailNotifier

class UndoClickListener(
    private val undoCallback: MailNotifier.LazyActionCallback,
    private val host: ListActionHelper,
    private val kind: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                undoCallback.onActionClick(host.activity, view)
            }
            else -> {
                undoCallback.onActionClick(host.activity, view)
            }
        }
    }
}
