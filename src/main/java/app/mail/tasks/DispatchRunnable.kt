/*
 * Wraps five deferred actions in one Runnable. The integer kind picks the branch, and the meaning
 * of target, value and payload depends on that branch. Each branch casts what it reads, so a
 * mismatched pair fails with a ClassCastException inside run(). The secondary constructor always
 * builds the web view variant with kind 4.
 */
package app.mail.tasks

import android.view.View
import app.mail.loader.WebViewImageState
import util.MailUtils
import app.state.MailContentWebViewManager
import app.ui.Logger2
import net.daum.android.mail.list.view.MailListView

/**
 * Runs one of several deferred actions on the main thread, selected by [kind].
 */
class DispatchRunnable(
    private val `target`: Any,
    private val value: Int,
    private val payload: Any?,
    private val kind: Int
) : Runnable {

    override fun run() {
        // Any kind outside 0 to 3 falls into the else branch, not only 4.
        when (kind) {
            0 -> {
                target as ListHolder
                target.adapter.update(value, payload)
            }

            1 -> {
                target as BaseListAdapter
                val listAdapter = payload
                target.update(value, listAdapter)
            }

            2 -> {
                target as View
                // value is passed as the accessibility event type. The optional callback runs only
                // after the event is sent, and a null payload skips it.
                val function1 = payload as Function0<*>?
                target.sendAccessibilityEvent(value)
                function1?.invoke()
            }

            3 -> {
                target as String
                payload as MailListView
                Logger2.printLog(
                    3, "MailListView", "refreshLocally (" + target + ") local start=0"
                            + " syncCount=" + value
                            + " " + "rawlistsize:" + payload.viewModel.messageList.size
                )
                // Passes 0 as the start and value as the count, matching the start=0 and syncCount
                // values written to the log above.
                payload.viewModel.syncLocal(
                    payload.fragment,
                    payload.fragment.folder,
                    0,
                    value,
                    null
                )
            }

            else -> {
                target as MailContentWebViewManager
                payload as WebViewImageState
                target.prepareWebView(payload, value)
                // Any earlier subscription is handed to closeIfOpen before the field is
                // overwritten, so the manager tracks only the latest show request.
                val subscription = target.subscription
                if (subscription != null) {
                    MailUtils.closeIfOpen(subscription)
                }
                target.subscription =
                    MailUtils.subscribeCompletableDisposable(
                        target.show("", false),
                        "asyncLastShow"
                    )
            }
        }
        return
    }

    constructor(
        mailContentWebViewManager: MailContentWebViewManager, webViewImageState: WebViewImageState,
        i: Int
    ) : this(
        mailContentWebViewManager, i, webViewImageState, 4
    )
}
