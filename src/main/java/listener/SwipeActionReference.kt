package listener

import app.ui.Logger2 as Logger
import net.daum.android.mail.legacy.model.SMessage
import app.mail2.MailAction
import net.daum.android.mail.list.view.MailListView
import app.result.TiaraAnalytics
import kotlin.jvm.internal.FunctionReferenceImpl

class SwipeActionReference(receiver: Any?) : FunctionReferenceImpl(2, receiver, MailListView::class.java, "swipeAction", "swipeAction(ILapp/mail2/MailAction;)Z", 0), Function2<Int, MailAction, Any?> {
    override fun invoke(p0: Int, p1: MailAction): Any? {
        with(receiver as MailListView) {
            // p0 is an adapter position, and the item there must be an SMessage or the cast
            // throws.
            val isADSubject = (adapter.items[p0] as SMessage).isADSubject
            // A top banner occupies adapter position 0, which shifts message indexes by one. For
            // example, position 3 maps to message index 2.
            val index = if (adapter.showTopBanner) p0 - 1 else p0
            // Dispatched by the ordinal of the swipe action type
            when (p1.ordinal) {
                // Delete and archive remove the row at once. Ordinals 2 and 3 select or deselect
                // the message and expand the row. Other ordinals are only tracked.
                0 -> {
                    viewModel.messageList[index].let { m ->
                        actionHelper.checkDelete(arrayListOf(m))
                        adapter.items.removeAt(p0)
                        adapter.notifyItemRemoved(p0)
                    }
                }
                1 -> {
                    viewModel.messageList[index].let { m ->
                        actionHelper.checkArchive(arrayListOf(m)) {}
                        adapter.items.removeAt(p0)
                        adapter.notifyItemRemoved(p0)
                    }
                }
                2 -> {
                    selectMessage(index, true)
                    adapter.markItemExpanded(p0)
                }
                3 -> {
                    selectMessage(index, false)
                    adapter.markItemExpanded(p0)
                }
            }

            TiaraAnalytics.shared.value.sendEvent(baseActivity,
                "목록_스와이프",
                mapOf(
                    "메일스와이프" to p1.label,
                    "광고메일" to isADSubject.toString())
            )

            Logger.verbose("SwipeButton($p1) is clicked tiaraName:${p1.label}")
            // The method returns true for every swipe, including unhandled ordinals.
            return true
        }
    }

}
