package app.folder

import android.content.Context
import android.widget.Toast
import app.paging.ActionLambda

/**
 * A toast to show: its context (null means the application), duration and message. The Toast is
 * built on the main thread the first time it is shown and kept in [toast], so it can be cancelled.
 */
class ToastNotifier(
    @JvmField val context: Context?,
    @JvmField val duration: Int,
    @JvmField val message: String
) {
    @JvmField
    var toast: Toast? = null

    fun show() {
        AppExecutor.runOnMain(Runnable { ActionLambda(this, 7).invoke() })
    }

    fun showToast() = show()
}
