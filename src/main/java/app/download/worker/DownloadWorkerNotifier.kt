package app.download.worker

import app.download.notification.CompletedDownloadNotification
import app.download.notification.ForegroundTitleNotification
import app.download3.DownloadPolicy
import app.download3.DownloadedFileInfo
import app.notification.NotificationFactory
import app.notification2.TransferNotifier
import app.notify.UiHelper
import app.ui.Logger2
import app.ui.MailStringUtils
import app.util.MailUtils
import download.AttachmentCallback
import download.DownloadRequest
import java.util.concurrent.CancellationException
import mail.widget.ActionDispatchHolder
import net.daum.android.mail.R
import net.daum.android.mail.background.work.DownloadWorker

/**
 * Turns download callbacks into notifications; with a null worker, cancellation checks are skipped
 * and no cancel intent is passed.
 */
class DownloadWorkerNotifier(
    val worker: DownloadWorker?,
    val notiManager: TransferNotifier
): AttachmentCallback {

    override fun onStart(request: DownloadRequest) {

    }

    /**
     * A cancel clears the progress notification and is then shown through the error path as a
     * CancellationException.
     */
    override fun onCancel(request: DownloadRequest) {
        UiHelper.cancelNotification(request.notificationId)
        notiManager.showErrorNotification(request, CancellationException())
    }

    override fun onSuccess(request: DownloadRequest, downloadedFileInfo: DownloadedFileInfo) {
        // A cancelled worker stops its task and returns before posting, so no progress is shown
        // after cancellation.
        worker?.takeIf { it.isCancelled }?.let {
            it.downloadTask.cancel()
            return
        }
        // Passes request.size as both downloaded and total so the progress reads as finished.
        notiManager.showProgressNotification(request, request.size, request.size, worker?.cancelIntent)
    }

    override fun onProgress(request: DownloadRequest, downloaded: Long, total: Long) {
        worker?.takeIf { it.isCancelled }?.let {
            it.downloadTask.cancel()
            return
        }
        notiManager.showProgressNotification(request, downloaded, total, worker?.cancelIntent)
    }

    override fun onComplete(request: DownloadRequest, downloadedFileInfo: DownloadedFileInfo) {
        val notiManager = notiManager
        val notificationId = request.notificationId
        UiHelper.cancelNotification(notificationId)
        // The completed notification is posted only under PROGRESS_COMPLETE, after the progress
        // notification is cancelled.
        if (request.params.policy == DownloadPolicy.PROGRESS_COMPLETE) {
            val noti = CompletedDownloadNotification(notiManager.context, request.timeoutMillis, downloadedFileInfo.filename, downloadedFileInfo.toUri())
            val notification = NotificationFactory.createNotification(noti)
            UiHelper.showNotification(request.timeoutMillis, notification)
        }
        // Runs whatever the policy is; the dispatched action's callback shares the downloaded
        // file.
        if (request.params.isShareable) {
            val shareText = MailStringUtils.getTemplateSpanned(MailUtils.getApplicationInstance().applicationContext, R.string.download_success_template, "\"" + downloadedFileInfo.filename + "\"").toString()
            ActionDispatchHolder.dispatcher.dispatch(null, shareText, MailUtils.getApplicationInstance().applicationContext.getString(R.string.read_attachment_download_share), 0, -1,
                { downloadedFileInfo.share() })
        }
    }

    override fun onFailure(request: DownloadRequest, e: Exception) {
        val notificationId = request.notificationId
        val notiManager = notiManager
        Logger2.printLog(2, "DownloadWorker", "[DownloadWorker] onFail ${request.timeoutMillis} ${request.fileName}")
        // The progress notification is cleared before the error one is posted.
        UiHelper.cancelNotification(notificationId)
        notiManager.showErrorNotification(request, e)
    }

    override fun onPrepare(request: DownloadRequest) {
        val notiManager = notiManager
        // With policy NONE nothing is posted at prepare; otherwise a title notification is shown
        // under the request's id.
        if (request.params.policy != DownloadPolicy.NONE) {
            val notificationId = request.notificationId
            val noti = ForegroundTitleNotification(notiManager.context, notificationId, request.fileName, request.size)
            val notification = NotificationFactory.createNotification(noti, true)
            UiHelper.showNotification(notificationId, notification)
        }
    }

    override fun onRemoved(request: DownloadRequest) {
        UiHelper.cancelNotification(request.notificationId)
    }
}
