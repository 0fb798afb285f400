package account

import android.app.Dialog
import app.folder.AppExecutor
import app.folder.DismissDialogAction
import kotlin.jvm.internal.Ref
import dialog.dismissQuietly

/**
 * Chooses the cleanup by seedHint. Values 0 and 1 dismiss the Dialog in targetRef, 5 posts the
 * dismissal to the main thread, and any other value handles the element as io.reactivex.disposables.Disposable.
 */
class DismissRunnable(
    val seedHint: Int,
    val targetRef: Ref.ObjectRef<*>
) : io.reactivex.functions.Action {
    override fun run() {
        when(seedHint) {
            0, 1 -> {
                (targetRef.element as Dialog?)?.let {
                    dismissQuietly(it)
                }
                return
            }
            5 -> {
                AppExecutor.runOnMain(DismissDialogAction(targetRef as Ref.ObjectRef<Dialog?>))
                return
            }
        }
        val disposable = targetRef.element as io.reactivex.disposables.Disposable?
        if (disposable == null || !disposable.isDisposed) {
            (targetRef.element as io.reactivex.disposables.Disposable?)?.dispose()
        }
    }
}
