/*
 * Handles the two click actions of a ReadAttachmentView, chosen by action. Action 0 toggles
 * between GRID and LIST, stores the new mode's ordinal under "attch_view_mode", sends an analytics
 * event with the mode name and redraws the attachments in that mode. Any other action sends an
 * event with the number of visible attachments and then saves them through a MultiCallback. That
 * callback starts at once when every visible attachment is complete, and otherwise through a
 * ContextDelegate.
 */
package app.read.listener

import android.view.View
import app.dialog3.ContextDelegate
import app.folder.AppUtils
import app.folder.AttachViewMode
import app.folder.MultiCallback
import app.mail.util.MailUtils
import app.preference.PreferenceUtils
import app.result.TiaraAnalytics
import mail.sync4.MailHelper
import net.daum.android.mail.read.view.ReadAttachmentView

class AttachmentClickListener(val view: ReadAttachmentView, val action: Int) : View.OnClickListener {
    override fun onClick(clicked: View?) {
        when (action) {
            0 -> {  // 첨부 뷰 모드 전환
                var nextMode = AttachViewMode.GRID

                val mode = view.showMode
                // GRID switches to LIST and any other mode switches to GRID.
                if (mode == AttachViewMode.GRID) nextMode = AttachViewMode.LIST
                view.baseActivity.let {
                    PreferenceUtils.putInt(it, nextMode.ordinal, "attch_view_mode")
                }

                MailHelper.getTaskManager().sendEvent(view.fragment.activity, "첨부_뷰_모드", mapOf(
                        "첨부_뷰" to nextMode.name
                    ))
                view.showAttachments(nextMode)
            }
            else -> {    // 첨부 전체 저장
                val activity = view.fragment.activity
                // Nothing is sent or saved when the fragment has no activity or it is already
                // destroyed.
                if (activity != null && !activity.isDestroyed) {
                    val viewModel = view.viewModel
                    MailHelper.getTaskManager().sendEvent(activity, "첨부_전체저장", mapOf(
                            "개수" to viewModel.threadLoader.visibleAttachments.size
                        ))
                    val threadLoader = viewModel.threadLoader
                    // Every visible attachment must already be complete to save without a prompt
                    val allComplete = threadLoader.visibleAttachments.count { attachment ->
                        !AppUtils.isAttachmentComplete(threadLoader.context, attachment)
                    } == 0
                    val callback = MultiCallback(view, 1)
                    if (allComplete) {
                        callback.start()
                    } else {
                        val contextDelegate = ContextDelegate(activity, callback)
                        contextDelegate.start()
                    }
                }
            }
        }
    }
}
