package show

import android.view.View
import app.command.ErrorForwarder
import app.state.MailContentWebViewManager
import app.state.WebViewEventLambda
import app.ui.Logger2
import io.reactivex.CompletableEmitter
import io.reactivex.CompletableOnSubscribe

/**
 * The body of MailContentWebViewManager.show (kind 4): loads [html] into the manager's web view
 * and completes once the page load reaches a terminal event (FINISH or TIMEOUT). A failure of the
 * web view calls (a null body included) or of the event stream goes to the emitter.
 */
class ShowContentEmitter(
    @JvmField val kind: Int,
    @JvmField val manager: MailContentWebViewManager,
    @JvmField val html: String?,
    @JvmField val preloading: Boolean
) : CompletableOnSubscribe {

    override fun subscribe(emitter: CompletableEmitter) {
        val errorForwarder = ErrorForwarder(emitter, 2)
        try {
            manager.webView.visibility = View.VISIBLE
            // The flag is set before loading so this page load sees it.
            manager.webView.loadParam.preLoading = preloading
            // Disposal is checked before loading and again before subscribing, since the emitter
            // may be disposed in between.
            if (!emitter.isDisposed) {
                manager.webView.loadDataWithBaseURL("", html as String, "text/html", "UTF-8", null)
            }
            if (!emitter.isDisposed) {
                val subscriptions = manager.disposables
                // Old listeners are cleared so only this page's events reach the emitter. Errors
                // from clearing are logged and ignored.
                if (!subscriptions.isDisposed) {
                    try {
                        subscriptions.clear()
                    } catch (e: Throwable) {
                        Logger2.error("extension", "tryIgnore", e)
                    }
                }
                // The subscription is kept in subscriptions so the next show clears it.
                subscriptions.add(
                    manager.webViewEvents
                        .filter { WebViewEventLambda.IS_TERMINAL_EVENT(it) as Boolean }
                        .subscribe({ emitter.onComplete() }, { errorForwarder.onError(it) })
                )
            }
        } catch (e: Exception) {
            errorForwarder.onError(e)
        }
    }
}
