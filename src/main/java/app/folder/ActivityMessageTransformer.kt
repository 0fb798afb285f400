package app.folder

import android.app.Activity
import android.app.Dialog
import android.app.AlertDialog
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.SingleTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlin.jvm.internal.Ref

/**
 * Shows a progress dialog with the message over the activity while the stream runs, delivers the
 * result on the main thread and dismisses the dialog when the stream ends either way.
 */
class ActivityMessageTransformer<T>(
    private val dialogRef: Ref.ObjectRef<AlertDialog?>,
    private val activity: Activity,
    private val message: String
) : SingleTransformer<T, T> {

    override fun apply(upstream: Single<T>): SingleSource<T> {
        @Suppress("UNCHECKED_CAST")
        val dismissRef = dialogRef as Ref.ObjectRef<Dialog?>
        return upstream
            .doOnSubscribe { ShowDialogAction(dialogRef, activity, message).invoke(it) }
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally { AppExecutor.runOnMain(DismissDialogAction(dismissRef)) }
    }
}
