/*
 * Dismiss listener that casts its untyped target according to kind and reacts. Kind 0 notifies an
 * optional FolderCallback, and kind 1 refreshes a FolderListAdapter. Kind 3 logs and pushes a
 * reminder-modified ReadEvent into a ReadViewModel. Any other kind except 2 runs an AlertModel's
 * action.
 */
package dialog

import android.util.Log
import app.actionbar.FolderListAdapter
import app.mail.task.AlertModel
import android.content.DialogInterface
import app.command.FolderCallback
import app.ui.Logger2
import app.read2.EventType
import app.read2.ReadEvent
import app.login3.ReLoginCallback
import mail.read.ReadViewModel

class DismissActionListener(val target: Any?, val kind: Int) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface) {
        when (kind) {
            // Only this branch accepts a null target, which the safe call skips. The other
            // branches use non-null casts, which throw on null.
            0 -> (target as FolderCallback?)?.onDismiss()
            1 -> (target as FolderListAdapter).notifyDataSetChanged()
            2 -> {
                target as ReLoginCallback
            }
            3 -> {
                val viewModel = target as ReadViewModel
                Logger2.printLog(Log.INFO, "ReadViewModel", "${viewModel.getKey()} updateReminder")
                val event = ReadEvent(EventType.EVENT_SMESSAGE_REMINDER_MODIFIED)
                viewModel.eventSubject.onNext(event)
            }
            else -> (target as AlertModel).action.invoke()
        }
    }
}
