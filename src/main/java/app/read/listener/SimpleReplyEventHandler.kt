/*
 * Shows or hides the quick reply layer of the read screen in response to read events. Type 0
 * instead reports whether the read fragment is added. Ordinals 1, 7 and 11 always hide the layer.
 * Ordinal 14 marks the view expanded and shows the layer when the view model is ready. Ordinals 5
 * and 16 show it only when the view is both expanded and ready.
 */
package app.read.listener

import android.util.Log
import app.read2.ReadEvent
import app.ui.Logger2
import net.daum.android.mail.read.view.SimpleReplyView

class SimpleReplyEventHandler(private val view: SimpleReplyView, private val type: Int)
  : (Any?) -> Any? {

  override fun invoke(event: Any?): Any? {
    return when (type) {

      0 -> {
        view.readFragment.isAdded
      }

      else -> {
        event as ReadEvent

        // Events are told apart by the ordinal of their type
        when (event.type.ordinal) {
          1, 7, 11 -> {
            Logger2.printLog(Log.VERBOSE, "BaseView",
              "[read|simpleReply] ${view.readFragment.logPrefix} event ${event.type}")
            SimpleReplyView.hideLayer(view)
          }

          14 -> {
            Logger2.printLog(Log.VERBOSE, "BaseView",
              "[read|simpleReply] ${view.readFragment.logPrefix} event ${event.type}")
            // The flag is set even when the layer is hidden for not being ready. A later 5 or 16
            // event can then show the layer once the view model is ready.
            view.expanded = true
            if (view.viewModel.isReady()) {
              SimpleReplyView.showLayer(view)
            } else {
              SimpleReplyView.hideLayer(view)
            }
          }

          5, 16 -> {
            Logger2.printLog(Log.VERBOSE, "BaseView",
              "[read|simpleReply] ${view.readFragment.logPrefix} event ${event.type}")

            if (view.expanded && view.viewModel.isReady()) {
              SimpleReplyView.showLayer(view)
            } else {
              SimpleReplyView.hideLayer(view)
            }
          }

        }

        Unit
      }
    }
  }
}
