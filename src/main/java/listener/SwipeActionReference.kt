/*
 * Handles a tapped swipe button on a mail list row as a two-argument function bound to a
 * MailListView receiver, taking the row position and the action. It acts on the row's message
 * according to the action's ordinal. It then sends an analytics event with the action's label and
 * whether the row is an ad, logs the action and returns true.
 */
package listener

import app.ui.Logger2
import app.mail2.MailAction
import net.daum.android.mail.list.view.MailListView
import app.result.TiaraAnalytics
import kotlin.jvm.internal.FunctionReferenceImpl

class SwipeActionReference(receiver: Any?) : FunctionReferenceImpl(2, receiver, MailListView::class.java, "swipeAction", "swipeAction(ILapp/mail2/MailAction;)Z", 0), Function2<Int, MailAction, Any?> {
    override fun invoke(position: Int, action: MailAction): Any? {
        with(receiver as MailListView) {
            // Read before a delete or archive removes the row and shifts the items after it.
            val isADSubject = adapter.items[position].isADSubject
            // With the top banner shown, the first row is the banner, so row 3 holds message 2.
            val index = if (adapter.showTopBanner) position - 1 else position
            // Dispatched by the ordinal of the swipe action type
            when (action.ordinal) {
                // Delete and archive drop the row from the adapter right after starting the check,
                // and any ordinal above 3 changes nothing but is still logged.
                0 -> {
                    viewModel.messageList[index].let { m ->
                        actionHelper.checkDelete(arrayListOf(m))
                        adapter.items.removeAt(position)
                        adapter.notifyItemRemoved(position)
                    }
                }
                1 -> {
                    viewModel.messageList[index].let { m ->
                        actionHelper.checkArchive(arrayListOf(m)) {}
                        adapter.items.removeAt(position)
                        adapter.notifyItemRemoved(position)
                    }
                }
                2 -> {
                    selectMessage(index, true)
                    adapter.markItemExpanded(position)
                }
                3 -> {
                    selectMessage(index, false)
                    adapter.markItemExpanded(position)
                }
            }

            TiaraAnalytics.shared.value.sendEvent(baseActivity,
                "목록_스와이프",
                mapOf(
                    "메일스와이프" to action.label,
                    "광고메일" to isADSubject.toString())
            )

            Logger2.verbose("SwipeButton($action) is clicked tiaraName:${action.label}")
            return true
        }
    }

}
