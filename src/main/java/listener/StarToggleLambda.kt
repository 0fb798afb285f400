/*
 * Handles a star tap on a mail list row and the success of the star change it starts; the
 * constructor's parameter order picks the job. The (listView, message, star) order builds mode 0,
 * the success handler, and the (listView, star, message) order builds mode 1. Mode 1 sends an
 * analytics event, runs the star command and wires its callbacks. On failure StarErrorHandler puts
 * the widget back; on success a mode 0 instance reloads the read view and, in an important folder,
 * refreshes the list.
 */
package listener

import android.util.Log
import app.command.MessageCommands
import app.dialog2.SelectedMessages
import app.ui.Logger2
import net.daum.android.mail.legacy.model.SMessage
import net.daum.android.mail.legacy.model.folder.ImportantFolder
import net.daum.android.mail.legacy.model.folder.daum.DaumImportantFolder
import net.daum.android.mail.legacy.widget.Star
import net.daum.android.mail.list.MailListActivity
import net.daum.android.mail.list.view.MailListView
import app.mail.loader.ActionConsumer
import app.util.Extensions
import app.result.TiaraAnalytics
import mail.widget.SwitchState

class StarToggleLambda private constructor(val listView: MailListView, val message: SMessage, val star: Star, val mode: Int) : Function1<Any?, Unit> {
    constructor(listView: MailListView, message: SMessage, star: Star) : this(listView, message, star, 0)

    constructor(listView: MailListView, star: Star, message: SMessage) : this(listView, message, star, 1)

    override fun invoke(p: Any?) {
        when (mode) {
            0 -> {
                val host = listView.fragment.getListHost()
                if (host != null) {
                    val activity = host as MailListActivity
                    // An open read pager's visible page loads the changed message again, so it
                    // shows the new star state.
                    activity.tableViewManager?.findReadFragment()?.let { readFragment ->
                        Logger2.printLog(Log.VERBOSE, "BaseView", "[read|pager] messageChanged")
                        readFragment.getCurrentAdapter()?.getVisibleFragment()?.loadMail(true)
                    }
                }

                val fragment = listView.fragment
                // 중요 탭인 경우, data 반영
                if ((fragment.folder is DaumImportantFolder) || (fragment.folder is ImportantFolder)) {
                    val viewModel = listView.viewModel
                    if (viewModel.isCurrentListMode()) {
                        // In list mode, a selected message that is now unstarred is dropped from
                        // the selection, and a copy of the selection is published as the view
                        // model's message list.
                        if (SelectedMessages.holder.value.contains(message) && star.star == SwitchState.OFF) {
                            SelectedMessages.holder.value.selected.remove(message)
                            viewModel.publishMessageList(SelectedMessages.holder.value.copyList())
                        }
                    }

                    listView.refreshLocally(0, false)
                }
            }
            else -> {
                @Suppress("UNCHECKED_CAST")
                val callAtFinish = p as () -> Unit

                TiaraAnalytics.shared.value.sendEvent(
                    listView.fragment.activity,
                    if (star.star == SwitchState.ON) "\ubaa9\ub85d_\ubcc4\ud45c_\uc911\uc694"
                    else "\ubaa9\ub85d_\ubcc4\ud45c_\uc548\uc911\uc694"
                )

                // The star value sent is the one the widget shows now, and previousStar is the
                // state the error handler returns to.
                Extensions.subscribeSingleWithLog(MessageCommands.starMessage(listView.appContext, message, star.star)
                    .doOnError(ActionConsumer(0, StarErrorHandler(star, 0)))
                    .doOnSuccess(ActionConsumer(0, StarToggleLambda(listView, message, star)))
                    .doFinally(callAtFinish), "star|search")
            }
        }
    }
}
