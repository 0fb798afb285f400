/*
 * When the dialog is shown, finds its folder-name EditText, posts a DispatchRunnable of type 6,
 * built with the activity and that field, to run on the field after 400 ms, and puts the cursor
 * after any text already there.
 */
package dialog

import android.app.AlertDialog
import android.content.DialogInterface
import android.widget.EditText
import app.base.BaseAppCompatActivity
import task.dispatch.DispatchRunnable
import net.daum.android.mail.R

class CreateFolderShowListener : DialogInterface.OnShowListener {
    val dialog: AlertDialog
    val activity: BaseAppCompatActivity

    constructor(dialog: AlertDialog, activity: BaseAppCompatActivity) {
        this.dialog = dialog
        this.activity = activity
    }

    override fun onShow(dialogInterface: DialogInterface) {
        val dialog = dialog
        val activity = activity
        val edit = dialog.findViewById<EditText>(R.id.create_folder_edit)
        // If the layout has no such field, the listener does nothing.
        edit?.let {
            val task = DispatchRunnable(6, activity, it)
            it.postDelayed(task, 400L)
            // The cursor goes to the end so that typing continues after the existing text instead
            // of being inserted before it.
            it.setSelection(it.getText().length)
        }
    }
}
