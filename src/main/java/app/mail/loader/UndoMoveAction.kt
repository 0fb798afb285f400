/*
 * Backs the undo snackbar for a read-toolbar action: handle shows it with both titles and
 * callbacks, while process hides the bottom bar, logs which undo was taken and shows a
 * confirmation naming folderKey.
 */
package app.mail.loader

import android.app.Activity
import mail.sync4.MailHelper
import app.notify2.MailNotifier
import app.move.ActionCallback
import app.move.FilterHandler
import app.result.TiaraAnalytics
import mail.widget.ActionDispatchHolder
import net.daum.android.mail.R

class UndoMoveAction(val actionTitle: String, val undoTitle: String, val presenter: ReadToolbarHandler, val activity: Activity, val folderKey: String) : FilterHandler() {
    override fun process(messages: List<*>) {
        // The bottom bar is changed only while the fragment is visible.
        if (presenter.fragment.isVisible) presenter.fragment.setBottomBarVisible(false)
        // 취소 이벤트 로깅
        if(undoTitle == presenter.getStringOrEmpty(R.string.toast_move_cancel_btn)) {
            MailHelper.getTaskManager().sendEvent(activity, "툴바_읽기_이동_취소")
        } else if(undoTitle == presenter.getStringOrEmpty(R.string.toast_delete_cancel_btn)){
            MailHelper.getTaskManager().sendEvent(activity, "툴바_읽기_휴지통_취소")
        }
        // This notice of folderKey is shown whatever the undo title was.
        ActionDispatchHolder.dispatcher.showSnackbarSimple(null, folderKey, MailNotifier.TYPE_CONFIRM)?.show()
    }

    override fun handle(undoCallback: MailNotifier.LazyActionCallback, dismissCallback: ActionCallback) {
        ActionDispatchHolder.dispatcher.showUndoSnackbar(actionTitle, undoTitle, MailNotifier.TYPE_CONFIRM, undoCallback, dismissCallback)
    }
}
