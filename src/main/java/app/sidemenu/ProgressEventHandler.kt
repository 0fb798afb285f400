/*
 * Drives the side menu progress bar from mail events. Kind 0 reports whether the hosting fragment
 * is visible. Any other kind shows the bar on EVENT_PROGRESS_START and hides it on
 * EVENT_PROGRESS_END.
 */
package app.sidemenu

import android.view.View
import android.util.Log
import app.folder.AppExecutor
import app.mail.MailEvent
import app.ui.Logger2
import androidx.core.view.ViewCompat
import net.daum.android.mail.sidemenu.view.ProgressView

class ProgressEventHandler(
    private val progressView: ProgressView,
    private val kind: Int,
) : Function1<MailEvent?, Any?> {

    override fun invoke(event: MailEvent?): Any? {
        // Kind 0 ignores the event and returns a Boolean; other kinds return Unit.
        return when (kind) {
            0 -> {
                // Whether the hosting fragment is visible
                progressView.fragment.isVisible
            }
            else -> {
                // Shows or hides the progress bar on progress events
                when (event) {
                    MailEvent.EVENT_PROGRESS_START -> {
                        Logger2.printLog(Log.VERBOSE, "SideMenuFragment", "[sideMenu] EVENT_PROGRESS_START")
                        // The raised elevation draws the bar above its sibling
                        // views.
                        progressView.progressBar.visibility = View.VISIBLE
                        progressView.progressBar.isIndeterminate = true
                        ViewCompat.setElevation(progressView.progressBar, 10.0f)
                    }
                    MailEvent.EVENT_PROGRESS_END -> {
                        Logger2.printLog(Log.VERBOSE, "SideMenuFragment", "[sideMenu] EVENT_PROGRESS_END")
                        // Hiding is posted to the main thread after a delay of 100, so the bar
                        // stays up a little after the end event.
                        AppExecutor.runMainDelayed(100) {
                            progressView.progressBar.visibility = View.GONE
                        }
                    }
                    else -> kotlin.Unit
                }
                kotlin.Unit
            }
        }
    }
}
