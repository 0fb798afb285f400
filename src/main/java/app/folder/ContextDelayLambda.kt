package app.folder

import android.content.Context
import mail.widget.LoadingDialogShowTask

class ContextDelayLambda(val context: Context, val kind: Int) : Function1<io.reactivex.disposables.Disposable, Unit> {
    /**
     * Shows the loading dialog for this context, dismissed after 5000 ms (5 seconds) at the latest;
     * the dialog is shown on the main thread.
     */
    fun showDelayedToast() {
        AppExecutor.runOnMain(LoadingDialogShowTask(context, 5000L))
    }

    override fun invoke(disposable: io.reactivex.disposables.Disposable) {
        showDelayedToast()
    }
}
