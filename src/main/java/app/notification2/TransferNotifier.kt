/*
 * Reports download failures and progress for a DownloadRequest as notifications, and failures also
 * as a warning message. Both methods read the request's notification policy: a failure
 * notification is posted only under PROGRESS_COMPLETE, while a progress notification is posted
 * under any policy except NONE.
 */
package app.notification2

import app.notify2.MailNotifier
import android.app.PendingIntent
import android.content.Context
import mail.widget.ActionDispatchHolder
import app.download.notification.DownloadProgressNotification
import app.download.notification.FailedDownloadNotification
import app.download3.DownloadPolicy
import download.DownloadRequest
import androidx.core.app.NotificationCompat
import app.download4.getDownloadErrorMessage
import app.util.MailUtils
import net.daum.android.mail.MailApplication
import net.daum.android.mail.R

class TransferNotifier(val context: Context) {

    fun showErrorNotification(request: DownloadRequest, t: Exception) {
        // The error text is built from the application context rather than from context, using the
        // exception and the file name.
        val message = getDownloadErrorMessage(
            MailApplication.getInstance().applicationContext, t, request.getFileName())

        if (request.param.getUseNotification() == DownloadPolicy.PROGRESS_COMPLETE) {
            // This notification is posted under request.timeoutMillis as its id, and a missing
            // message id is passed as -1.
            val notification = FailedDownloadNotification(context, request.timeoutMillis,
                request.getFileName(), request.getMessage()?.id ?: -1L, message)
            MailUtils.notifyNotification(request.timeoutMillis,
                MailUtils.createNotification(notification))
        }

        // The warning message depends only on the error-toast flag, not on the notification
        // policy.
        if (request.param.isShowErrorToast()) {
            ActionDispatchHolder.dispatcher.showMessage(null, message, null, MailNotifier.TYPE_WARN, -1, null)
        }
    }

    fun showProgressNotification(request: DownloadRequest, totalBytes: Long, overall: Long,
                                 cancelActionPendingIntent: PendingIntent?) {
        val progressPolicy = request.param.getUseNotification()

        if (progressPolicy != DownloadPolicy.NONE) {
            val id = request.notificationId
            val fileName = request.getFileName()
            // A cancel action is added only when a PendingIntent is given; otherwise the
            // notification has no actions.
            val actions = if (cancelActionPendingIntent == null) {
                emptyList()
            } else {
                val cancel = context.getString(R.string.cancel)
                listOf(NotificationCompat.Action(R.drawable.i_refusal, cancel, cancelActionPendingIntent))
            }
            val notification = DownloadProgressNotification(context, id, fileName, overall, totalBytes, actions)
            MailUtils.notifyNotification(request.notificationId,
                MailUtils.createNotification(notification, true))
        }
    }

}
