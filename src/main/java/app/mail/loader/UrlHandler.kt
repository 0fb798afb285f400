/*
 * Handles image downloads and URL opens that come from the read view. Both look the URL up among
 * viewModel.threadLoader.attachments through AttachmentFinder.findAttachment. A match is treated
 * as a local attachment, and any other URL is treated as a web link. Problems are reported as
 * snackbars on the activity, and download failures go through DownloadCallback.
 */
package app.mail.loader

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import app.attachment.Attachment
import app.attachment2.AttachmentFinder
import app.base.BaseAppCompatActivity
import app.download.AttachmentDownloader
import app.download.AttachmentDownloadTask
import app.download3.DownloadParam
import app.download3.DownloadPolicy
import app.folder.AppUtils
import app.mail.sync5.MailSyncHelper
import app.result.TiaraAnalytics
import app.ui.FileUtils
import app.ui.Logger2
import app.view.animation.startActivityFrom
import download.DownloadRequest
import mail.read.ReadViewModel
import mail.sync4.MailHelper
import mail.util.MailUtils
import net.daum.android.mail.R

class UrlHandler(activity: BaseAppCompatActivity, val viewModel: ReadViewModel) :
    AttachmentFinder(activity) {

    fun downloadImage(url: String?) {
        val activity = this.activity
        // Internal-cache and file URLs must match a known attachment. Other URLs starting with
        // http, https included, are downloaded directly. A null URL or any other scheme only shows
        // a failure snackbar.
        if ((url != null && url.startsWith("http://inbox.example/internal_cache"))
            || (url != null && url.startsWith("file"))
        ) {
            val attachment: Attachment? = findAttachment(url, viewModel.threadLoader.attachments)
            if (attachment != null) {
                val downloader: AttachmentDownloader = MailUtils.getDefaultInstance()
                val callback: DownloadCallback = DownloadCallback(this, 0)
                val params: DownloadParam =
                    DownloadParam(DownloadPolicy.PROGRESS_COMPLETE, true, true, true)
                val requestHandler: DownloadRequest =
                    downloader.createRequest(attachment, params)
                // If the attachment is already downloading, the new request only goes to
                // callback.onQueued, and no task or permission prompt is created.
                if (downloader.isDownloading(attachment)) {
                    callback.onQueued(requestHandler)
                } else {
                    // A new download waits for the storage permission; the task then confirms
                    // mobile data and downloads with the same request and callback.
                    val task = AttachmentDownloadTask(
                        activity,
                        attachment,
                        params,
                        callback,
                        false,
                        requestHandler,
                    )
                    // When permission is denied, task.onFailed(0) runs instead of start.
                    MailSyncHelper.checkStoragePermission(activity) { granted ->
                        if (granted) task.start() else task.onFailed(0)
                    }
                }
            } else {
                // The URL looked local but matched no attachment, so there is nothing to download.
                activity.showWarnSnackbar(
                    activity.getString(R.string.download_image_fail_no_filename),
                    null,
                    null,
                )
            }
        } else if (url != null && url.startsWith("http")) {
            val downloader: AttachmentDownloader = MailUtils.getDefaultInstance()
            val callback: DownloadCallback = DownloadCallback(this, 1)
            // Web images use a kind-1 callback, and failures still end in DownloadCallback's
            // snackbar.
            downloader.downloadAttachmentFromUrl(
                activity,
                url = url,
                callback = callback,
            )
        } else {
            activity.showWarnSnackbar(
                activity.getString(R.string.download_fail),
                null,
                null,
            )
        }
    }

    /**
     * Returns false only when a URL that is not an attachment could not be handed to an app.
     * Attachments and image links return true even when opening fails and a snackbar is shown.
     */
    fun openUrl(url: String): Boolean {
        var ret = true
        val attachment: Attachment? = findAttachment(url, viewModel.threadLoader.attachments)
        val activity = this.activity
        if (attachment != null) {
            try {
                // A missing handler app and a denied grant each get their own warning. Any other
                // exception is not caught here.
                AppUtils.openFileWithApp(activity, attachment.contentUri, attachment.contentType)
            } catch (e: ActivityNotFoundException) {
                activity.showWarnSnackbar(
                    activity.getString(R.string.toast_message_activity_not_found),
                    null,
                    null,
                )
            } catch (e: SecurityException) {
                activity.showWarnSnackbar(
                    activity.getString(R.string.toast_message_activity_not_granted),
                    null,
                    null,
                )
            }
        } else {
            // Every URL that matches no attachment is counted in analytics before it is opened.
            MailHelper.getTaskManager().sendEvent(activity, "웹뷰_앱_열기")
            if (url.startsWith("http") && AppUtils.isImageFileName(url)) {
                try {
                    val intent = Intent("android.intent.action.VIEW")
                    intent.setDataAndType(Uri.parse(url), "image/*")
                    intent.startActivityFrom(activity)
                } catch (e: ActivityNotFoundException) {
                    activity.showConfirmSnackbar(
                        activity.getString(
                            R.string.dialog_message_view_file
                        )
                    )
                }
            } else {
                // Other web URLs open with the MIME type from FileUtils. A null type fails the !!,
                // and like any other throw it is logged and gives false. URLs that do not start
                // with http give false at once.
                ret = if (url.startsWith("http")) {
                    try {
                        AppUtils.openFileWithApp(
                            activity,
                            Uri.parse(url),
                            FileUtils.getMimeType(url)!!
                        )
                        true
                    } catch (e: Throwable) {
                        Logger2.error("extension", "tryIgnore", e)
                        false
                    }
                } else {
                    false
                }
            }
            // The not-supported warning appears only on the false paths above.
            if (!ret) {
                activity.showWarnSnackbar(
                    activity.getString(R.string.sync_error_not_supported_method),
                    null,
                    null,
                )
            }
        }
        return ret
    }
}
