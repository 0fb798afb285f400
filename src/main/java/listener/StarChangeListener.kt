/*
 * Reacts to a star toggle on a message row by scheduling the star update through a per-message
 * throttle, so repeated taps on one message collapse. Kind 0 expects a mail list view and uses
 * StarToggleLambda; every other kind expects a search list view and uses DispatchLambda. Both read
 * the message from the star's tag and key the throttle by the server message id.
 */
package listener

import app.folder.AppExecutor
import util.MailUtils
import callbacks.DispatchLambda
import mail.widget.StarListener
import net.daum.android.mail.common.base.arch.mvvm.BaseView
import net.daum.android.mail.legacy.model.SMessage
import net.daum.android.mail.legacy.widget.Star
import net.daum.android.mail.list.view.MailListView
import net.daum.android.mail.search.view.SearchListView

class StarChangeListener(val view: BaseView?, val kind: Int) : StarListener {
    override fun onStarChanged(star: Star) {
        var message: SMessage? = null
        when (this.kind) {
            0 -> {
                (this.view as MailListView).apply {
                    // A star whose tag is not an SMessage is ignored and nothing is scheduled.
                    message = star.tag as? SMessage
                    message?.let {
                        // Keying by server message id throttles repeat changes to the same message
                        // within the 500 window, while other messages are unaffected.
                        AppExecutor.executeUnlessThrottled(
                            MailUtils.getServerMessageId(it),
                            500,
                            StarToggleLambda(this, star, it)
                        )
                    }
                }
            }

            else -> {
                (this.view as SearchListView).apply {
                    message = star.tag as? SMessage
                    message?.let {
                        // Search stars use the same key and window but go through DispatchLambda
                        // with the argument 20.
                        AppExecutor.executeUnlessThrottled(
                            MailUtils.getServerMessageId(it),
                            500,
                            DispatchLambda(
                                this, star, it, 20
                            )
                        )
                    }
                }
            }
        }
    }
}
