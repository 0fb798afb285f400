/*
 * Turns attachment download callbacks into notifications and a success toast. Progress and copy
 * callbacks update the progress notification through TransferNotifier, but once the worker is
 * stopped they cancel its download task instead. Queueing posts a title notification. Finish,
 * error, cancel and complete first cancel the request's notification id; after that, finish may
 * post a completion notice and toast, and cancel and error post an error notification. The worker
 * can be null, which skips the stop checks and passes no cancel intent.
 */
package app.download.worker

import app.notify2.MailNotifier
import android.util.Log
import app.download.notification.CompletedDownloadNotification
import app.download.notification.ForegroundTitleNotification
import app.download3.DownloadPolicy
import app.download3.DownloadedFileInfo
import app.notification2.TransferNotifier
import app.ui.Logger2
import app.ui.MailStringUtils
import app.util.MailUtils
import download.AttachmentCallback
import download.DownloadRequest
import java.util.concurrent.CancellationException
import mail.widget.ActionDispatchHolder
import net.daum.android.mail.MailApplication
import net.daum.android.mail.R
import net.daum.android.mail.background.work.DownloadWorker

class DownloadWorkerNotifier(
    val worker: DownloadWorker?,
    val notiManager: TransferNotifier
): AttachmentCallback {

    override fun onStart(request: DownloadRequest) {

    }

    override fun onCanceled(request: DownloadRequest) {
        MailUtils.cancelNotification(request.notificationId)
        // A CancellationException is passed so the error notification can tell user cancellation
        // apart from other failures.
        notiManager.showErrorNotification(request, CancellationException())
    }

    override fun onCopied(request: DownloadRequest, downloadedFileInfo: DownloadedFileInfo) {
        // The task is cancelled and the method returns, so no progress notification is posted
        // after the worker has stopped.
        worker?.takeIf { it.isStopped }?.let {
            it.downloadTask.cancel()
            return
        }
        // The request size is passed as both downloaded and total, so a copied file shows 100%.
        notiManager.showProgressNotification(request, request.getSize(), request.getSize(), worker?.cancelIntent)
    }

    override fun onProgress(request: DownloadRequest, downloaded: Long, total: Long) {
        worker?.takeIf { it.isStopped }?.let {
            it.downloadTask.cancel()
            return
        }
        notiManager.showProgressNotification(request, downloaded, total, worker?.cancelIntent)
    }

    override fun onFinished(request: DownloadRequest, downloadedFileInfo: DownloadedFileInfo) {
        val notificationId = request.notificationId
        MailUtils.cancelNotification(notificationId)
        if (request.param.getUseNotification() == DownloadPolicy.PROGRESS_COMPLETE) {
            // The completed notification is created and posted with request.timeoutMillis as its
            // id, not the notificationId cancelled above.
            val noti = CompletedDownloadNotification(notiManager.context, request.timeoutMillis, downloadedFileInfo.filename, downloadedFileInfo.toUri())
            val notification = MailUtils.createNotification(noti)
            MailUtils.notifyNotification(request.timeoutMillis, notification)
        }
        if (request.param.isShowSuccessToast()) {
            // The file name is quoted inside the success template. The dispatched confirm action
            // calls share on the downloaded file.
            val shareText = MailStringUtils.getTemplateSpanned(MailApplication.getInstance().applicationContext, R.string.download_success_template, "\"" + downloadedFileInfo.filename + "\"").toString()
            ActionDispatchHolder.dispatcher.dispatch(null, shareText, MailApplication.getInstance().applicationContext.getString(R.string.read_attachment_download_share), MailNotifier.TYPE_CONFIRM, -1,
                { downloadedFileInfo.share() })
        }
    }

    override fun onError(request: DownloadRequest, e: Exception) {
        val notificationId = request.notificationId
        Logger2.printLog(Log.VERBOSE, "DownloadWorker", "[DownloadWorker] onFail ${request.timeoutMillis} ${request.getFileName()}")
        MailUtils.cancelNotification(notificationId)
        notiManager.showErrorNotification(request, e)
    }

    override fun onQueued(request: DownloadRequest) {
        // Nothing is posted when the policy is NONE. Both PROGRESS_COMPLETE and any other non-NONE
        // policy get the title notification.
        if (request.param.getUseNotification() != DownloadPolicy.NONE) {
            val notificationId = request.notificationId
            val noti = ForegroundTitleNotification(notiManager.context, notificationId, request.getFileName(), request.getSize())
            // The extra true flag is passed only here, for the queued title notification.
            val notification = MailUtils.createNotification(noti, true)
            MailUtils.notifyNotification(notificationId, notification)
        }
    }

    override fun onComplete(request: DownloadRequest) {
        MailUtils.cancelNotification(request.notificationId)
    }
}
