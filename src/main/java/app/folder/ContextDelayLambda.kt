package app.folder

import android.content.Context
import loading.LoadingTask

class ContextDelayLambda(val context: Context, val kind: Int) : Function1<io.reactivex.disposables.Disposable, Unit> {
    /**
     * Starts a LoadingTask for this context with a 5000 ms (5 second) value.
     */
    fun showDelayedToast() {
        AppExecutor.execute(LoadingTask(context, 5000L))
    }

    override fun invoke(p1: io.reactivex.disposables.Disposable) {
        showDelayedToast()
    }
}
