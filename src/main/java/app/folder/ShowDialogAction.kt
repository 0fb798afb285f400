package app.folder

import android.app.Activity
import android.app.AlertDialog
import kotlin.jvm.internal.Ref

class ShowDialogAction(val dialogRef: Ref.ObjectRef<AlertDialog?>, val activity: Activity,
        val message: String) : Function1<io.reactivex.disposables.Disposable, Unit> {
    override fun invoke(disposable: io.reactivex.disposables.Disposable) {
        // Creation is handed to AppExecutor.runOnMain, so the ref is filled only once that runs.
        AppExecutor.runOnMain(
                CreateDialogAction(dialogRef, activity, message)
        )
    }
}
