package app.folder

import android.app.Activity
import android.app.AlertDialog
import kotlin.jvm.internal.Ref

class ShowDialogAction(val dialogRef: Ref.ObjectRef<AlertDialog?>, val activity: Activity,
        val message: String) : Function1<xc.b_2, Unit> {
    override fun invoke(p1: xc.b_2) {
        // Creation is handed to AsyncTasks.runOnMain, so the ref is filled only once that runs.
        AsyncTasks.runOnMain(
                CreateDialogAction(dialogRef, activity, message)
        )
    }
}
