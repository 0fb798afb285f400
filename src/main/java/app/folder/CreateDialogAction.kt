/*
 * Shows a progress dialog for the message and stores it in the shared ref, so other holders of
 * that ref can reach it later.
 */
package app.folder

import android.app.Activity
import android.app.AlertDialog
import dialog.CallbackLambda
import dialog.showProgressDialog
import kotlin.jvm.internal.Ref

class CreateDialogAction(val dialogRef: Ref.ObjectRef<AlertDialog?>, val activity: Activity,
        val message: String) : Function0<Unit> {
    override fun invoke() {
        val cb = CallbackLambda.IGNORE_DIALOG
        dialogRef.element = showProgressDialog(activity, message, cb)
    }
}
