/*
 * Handles list-screen results chosen by a fixed kind: a notice dialog or an update dialog from
 * app-info data, a memo mail send with analytics events, or a memo send failure report. Each
 * invoke call casts its argument to the type its kind expects. The notice path builds a
 * CustomDialogBuilder with a cancel listener, a cancel-button listener and an OK dispatcher, then
 * hands the dialog to the activity. The failure path shows a warning snackbar and attaches a
 * dismissal callback, or posts a delayed action when no snackbar is produced.
 */
package app.mail.sync2

import app.notify2.MailNotifier
import android.util.Log
import mail.sync4.MailHelper
import app.base.BaseAppCompatActivity
import app.mail.util.SendMailHelper
import app.folder.AppExecutor
import app.folder.MultiCallback
import app.mail.util.MailUtils
import app.move.ActionCallback
import app.result.TiaraAnalytics
import app.sidemenu.MultiActionLambda
import com.google.android.material.snackbar.Snackbar
import app.ui.FileUtils
import app.ui.Logger2
import app.ui3.ClickDispatcher
import dialog.CallbackLambda
import dialog.CustomDialogBuilder
import dialog.DialogCancelListener
import dialog.DialogClickListener
import dialog.showProgressDialog
import dialog.showUpdateDialog
import mail.widget.ActionDispatchHolder
import net.daum.android.mail.R
import net.daum.android.mail.command.cinnamon.model.appInfo.NoticeLayerInfo
import net.daum.android.mail.command.cinnamon.model.appInfo.UpdateLayerInfo
import net.daum.android.mail.legacy.exception.MaxSizeException
import net.daum.android.mail.legacy.model.WriteEntity
import net.daum.android.mail.write.model.AttachmentItem

/**
 * Kind picks the behaviour and the type p1 is cast to, so a mismatched argument throws
 * ClassCastException. Kinds 0 and 1 return true and the others return Unit. (Kind 2, which nothing
 * creates, is in MailListActionHandlerBranches.)
 */
class MailListActionHandler(private val activity: BaseAppCompatActivity, private val kind: Int) : (Any?) -> Any {
    override fun invoke(p1: Any?): Any {
        when (kind) {
            0 -> {
                p1 as NoticeLayerInfo
                Logger2.printLog(Log.INFO, "MailListUtils", "[appInfo][notice] notice info " + p1)
                val okListener = ClickDispatcher(11, p1, activity)
                // A finishing or destroyed activity gets no dialog, yet the method still returns
                // true, so the caller cannot tell that the notice was skipped.
                if (!activity.isFinishing && !activity.isDestroyed) {
                    val dialogBuilder = CustomDialogBuilder(activity)
                    dialogBuilder.title = p1.title
                    dialogBuilder.message = p1.content

                    val cancel = DialogCancelListener(0)
                    dialogBuilder.dialogTypeCustomCancelListener = cancel

                    val clickListener = DialogClickListener(p1, 1)
                    dialogBuilder.cancelClickListener = clickListener

                    val createdialog = dialogBuilder.createAndShowVersionInfoDialog(p1, okListener)

                    activity.showDialog(createdialog)
                }
                return true
            }

            1 -> {
                p1 as UpdateLayerInfo
                Logger2.printLog(Log.INFO, "MailListUtils", "[appInfo][updatelayer] showUpdateLayer " + p1)
                showUpdateDialog(activity, p1)
                return true
            }

            3 -> {
                p1 as WriteEntity
                val bdonecallback = MultiCallback(activity, 1)
                // Mail with attachments goes through the metered-connection confirmation first. Mail
                // without attachments is sent at once with the same done callback.
                if (p1.hasAttachment()) {
                    SendMailHelper.sendMailWithWifiCheck(activity, p1, bdonecallback)
                } else {
                    MailUtils.sendMailWithChecks(activity, p1, bdonecallback)
                }

                val attachFiles = p1.getAttachFiles()

                // The send-type event goes out for every memo send, with a count of 0 when there
                // are no attachments. A memo with two files reports 2 here, then sends one count
                // event and then two extension events.
                MailHelper.getTaskManager().sendEvent(activity, "발송_타입", linkedMapOf(Pair("타입", "memo"), Pair("개수", attachFiles.size)))

                if (!attachFiles.isEmpty()) {
                    MailHelper.getTaskManager().sendEvent(activity, "쓰기_첨부_개수", linkedMapOf(Pair("개수", attachFiles.size)))
                }

                for (file in attachFiles) {
                    // Each element is cast to AttachmentItem, so any other element type throws
                    // here, after the mail has already been handed to a send helper.
                    MailHelper.getTaskManager().sendEvent(activity, "쓰기_첨부_확장자", linkedMapOf(Pair("타입", FileUtils.getMimeType((file as AttachmentItem).name))))
                }
                return Unit
            }
            else -> {
                p1 as Throwable
                Logger2.error("SendAPIs", "memo fail", p1)
                // showSnackbar's result is held as nullable and checked below.
                var dialog: Snackbar? = null
                if (p1 is MaxSizeException) {
                    val callbackdispatcher = ActionDispatchHolder.dispatcher
                    // The exceeded-size message is formatted with the exception's maxSize. Every
                    // other failure uses the generic error string.
                    val activitymult: String = activity.getString(R.string.write_dialog_exceed_attach_size_format, p1.maxSize)
                    dialog = callbackdispatcher.showSnackbar(activity, activitymult, null, MailNotifier.TYPE_WARN, -1, null)
                } else {
                    val callbackdispatcher = ActionDispatchHolder.dispatcher
                    val activitymult: String = activity.getString(R.string.error_history)
                    dialog = callbackdispatcher.showSnackbar(activity, activitymult, null, MailNotifier.TYPE_WARN, -1, null)
                }
                // With a snackbar, ActionCallback kind 1 is attached to it. Without one,
                // MultiActionLambda kind 5 is posted on the main thread after 1500 ms instead.
                if (dialog != null) {
                    dialog.addCallback(ActionCallback(activity, 1))
                } else {
                    AppExecutor.runMainDelayed(1500L, MultiActionLambda(activity, 5))
                }
                return Unit
            }
        }
    }
}
