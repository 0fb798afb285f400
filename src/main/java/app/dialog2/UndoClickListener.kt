package app.dialog2

import android.view.View

class UndoClickListener(
    private val undoCallback: app.background.TaskRunner,
    private val host: ListActionHelper,
    private val kind: Int
) : View.OnClickListener {

    /**
     * Both kinds run the same undo. kind only mirrors the caller's move or delete choice.
     */
    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                undoCallback.notifyUndoMove()
            }
            else -> {
                undoCallback.notifyUndoMove()
            }
        }
    }
}
