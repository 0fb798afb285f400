package app.notification2

import android.app.PendingIntent
import android.content.Context
import mail.widget.ActionDispatchHolder
import app.download.notification.DownloadProgressNotification
import app.download.notification.FailedDownloadNotification
import app.download3.DownloadPolicy
import download.DownloadRequest
import app.download4.DownloadUtils
import mailutil.MailUtils
import net.daum.android.mail.MailApplication
import net.daum.android.mail.R
import notificationaction.NotificationAction
import uicommon.UiHelper

class TransferNotifier(val context: Context) : UiHelper() {

    /**
     * The error text is built once and shared by the failure notification and the in-app message.
     */
    fun showErrorNotification(request: DownloadRequest, t: Exception) {
        val message = DownloadUtils.getDownloadErrorMessage(
            MailApplication.getInstance().applicationContext, t, request.fileName)

        // A failure notification is posted only under the PROGRESS_COMPLETE policy. The in-app
        // message is checked separately, so both, either or neither may appear.
        if (request.params.progressPolicy() == DownloadPolicy.PROGRESS_COMPLETE) {
            val notification = FailedDownloadNotification(context, request.timeoutMillis,
                request.fileName, request.message?.id ?: -1L, message)
            postNotification(request.timeoutMillis,
                MailUtils.buildNotificationDefaults(notification))
        }

        if (request.params.shouldShowErrorMessage()) {
            ActionDispatchHolder.dispatcher.showMessage(null, message, null, 1, -1, null)
        }
    }

    fun showProgressNotification(request: DownloadRequest, totalBytes: Long, overall: Long,
                                 cancelActionPendingIntent: PendingIntent?) {
        val progressPolicy = request.params.progressPolicy()

        // Under the NONE policy nothing is posted.
        if (progressPolicy != DownloadPolicy.NONE) {
            val id = request.notificationId2
            val fileName = request.fileName
            // A cancel action is attached only when a pending intent is given. Otherwise the
            // notification has no actions.
            val actions = if (cancelActionPendingIntent == null) {
                emptyList()
            } else {
                val cancel = context.getString(R.string.cancel)
                listOf(NotificationAction(R.drawable.i_refusal, cancel, cancelActionPendingIntent))
            }
            // The constructor takes overall before totalBytes, the reverse of this method's
            // parameter order.
            val notification = DownloadProgressNotification(context, id, fileName, overall, totalBytes, actions)
            postNotification(request.notificationId2,
                MailUtils.buildNotificationDefaults(notification, true))
        }
    }

}
