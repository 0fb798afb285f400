package app.webview5

import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar

/**
 * Watches the account auth warning a web page screen shows when its login failed
 * (MultiActionLambda kind 4): the page can't be shown without the login, so the screen closes once
 * the warning is gone.
 */
class SnackbarCallback(
    val snackbar: Snackbar,
    val activity: BaseWebViewActivity
) : BaseTransientBottomBar.BaseCallback<Snackbar>() {

    override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
        snackbar.removeCallback(this)
        if (!activity.isFinishing) {
            activity.finish()
        }
    }
}
