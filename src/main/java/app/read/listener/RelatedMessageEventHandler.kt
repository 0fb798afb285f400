/*
 * Updates the related-message view from loads and read-screen events, with the constructor's type
 * choosing the role. Type 0 reports whether the fragment is still added. Type 1, and any type
 * above 2, takes a loaded pair of message lists and passes it to onRelatedMessagesUpdated. Type 2
 * dispatches read events by ordinal.
 */
package app.read.listener

import android.util.Log
import app.mail.loader.ActionConsumer
import app.mail.util2.MailUtils
import app.read2.MessageListUpdatedEvent
import app.read2.ReadEvent
import app.ui.Logger2
import net.daum.android.mail.legacy.model.SMessage
import net.daum.android.mail.read.view.RelatedMessageView

public class RelatedMessageEventHandler(private val view: RelatedMessageView, private val type: Int)
  : (Any?) -> Any? {

  @Suppress("UNCHECKED_CAST")
  override fun invoke(event: Any?): Any? {

    when (type) {
      0 -> {
        return view.fragment.isAdded
      }

      1 -> {
        // The element types of the pair are not checked at runtime, so a pair holding other
        // contents fails only when the view reads its lists.
        val pair = event as Pair<*, *>
        view.onRelatedMessagesUpdated(pair as Pair<List<SMessage>, List<SMessage>>)
      }

      2 -> {
        event as ReadEvent

        // Events are told apart by the ordinal of their type
        when (event.type.ordinal) {

          6 -> {
            view.onRelatedMessagesUpdated((event as MessageListUpdatedEvent).messageListPair as Pair<List<SMessage>, List<SMessage>>)
          }

          // Ordinal 5 reloads the related messages and feeds the result back through a type 1
          // handler.
          5 -> {
            Logger2.printLog(Log.VERBOSE, "RelatedMessageView",
                "[read|threadview] ${view.fragment.logPrefix} event ${event.type}")

            val viewModel = view.viewModel
            val loadRelatedMessage = viewModel.getRelatedMessage(viewModel.message)
            MailUtils.safeDisposable(
                loadRelatedMessage.doOnSuccess(ActionConsumer(19, RelatedMessageEventHandler(view, 1))),
                "relatedMessage-viewResumed")
          }

        }
      }

      else -> {
        val messageListPair = event as Pair<*, *>

        view.onRelatedMessagesUpdated(messageListPair as Pair<List<SMessage>, List<SMessage>>)
      }
    }
    // Every type except 0 returns Unit.
    return Unit
  }

}
