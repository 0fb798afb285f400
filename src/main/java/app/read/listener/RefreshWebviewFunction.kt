/*
 * Logs the view model key, then posts a web view refresh-and-height-change event on the view
 * model's eventSubject for subscribers to act on.
 */
package app.read.listener

import android.util.Log
import app.read2.EventType
import app.read2.ReadEvent
import app.ui.Logger2
import mail.read.ReadViewModel

class RefreshWebviewFunction(private val viewModel: ReadViewModel): () -> Unit {
    override fun invoke() {
        Logger2.printLog(Log.INFO, "ReadViewModel", viewModel.getKey() + " refreshWebviewAndResetHeight")
        viewModel.eventSubject.onNext(ReadEvent(EventType.EVENT_WEBVIEW_REFRESH_CHANGE_HEIGHT))
    }
}
