/*
 * Starts an attachment download along one of three paths, chosen in order. If
 * AppUtils.isAttachmentComplete returns true, it builds a request from the account's
 * isIncomingCinnamon flag, registers a PostingDownloadListener under the attachment key and
 * enqueues the request. Otherwise, when fallbackOnly is set, it hands the attachment to
 * MailBackgroundWork and registers the callback directly. In every other case it asks
 * MailUtils.confirmMobileData, and ResultCodeHandler with type 1 acts on the answer.
 */
package app.download

import android.content.Context
import app.attachment.Attachment
import app.download.worker.DownloadWorkerNotifier
import app.download3.DownloadParam
import app.error.DescriptionException
import app.folder.AppUtils
import app.media.MailBackgroundWork
import app.mail.util.MailUtils

import app.notification2.TransferNotifier
import download.AttachmentCallback
import download.AttachmentRequest
import download.DownloadRequest
import download.ImapDownloadRequest
import download.PostingDownloadListener

class AttachmentDownloadTask(
    private val context: Context,
    private val attachment: Attachment,
    private val param: DownloadParam,
    private val callback: AttachmentCallback,
    private val fallbackOnly: Boolean,
    private val request: DownloadRequest
) : PermissionRequester {

    /**
     * Reports a cancellation and then completion, the same pair ResultCodeHandler sends on CANCEL,
     * so listeners always see the request end.
     */
    override fun onFailed(requestCode: Int) {
        callback.onCanceled(request)
        callback.onComplete(request)
    }

    override fun start() {
        if (AppUtils.isAttachmentComplete(context, attachment)) {
            // The run block always yields a request, so the elvis throw fires only when
            // getAccountById returns null for the attachment's account id.
            MailUtils.getAccountManager().getAccountById(attachment.accountId)?.run {
                if (isIncomingCinnamon) AttachmentRequest(attachment, param) else ImapDownloadRequest(
                    attachment,
                    param
                )
            }?.let {
                // The listener is registered before enqueue, so it is already in DownloadRegistry
                // when the request starts running.
                DownloadRegistry.register(
                    attachment.key,
                    PostingDownloadListener(attachment, callback)
                )
                it.enqueue(DownloadWorkerNotifier(null, TransferNotifier(context)))
            } ?: throw DescriptionException()

            return
        }

        // This path skips the mobile-data confirmation and registers the plain callback rather
        // than a PostingDownloadListener.
        if (fallbackOnly) {
            MailBackgroundWork.downloadAttachment(
                context,
                attachment,
                param,
            )
            DownloadRegistry.register(
                attachment.key,
                callback
            )
            return
        }
        // With type 1, SUCCESS takes the same background path as fallbackOnly, while CANCEL and
        // NO_NETWORK end the request through the callback.
        mail.util.MailUtils.confirmMobileData(
            context,
            ResultCodeHandler(
                context,
                attachment,
                param,
                callback,
                request,
                1
            )
        )
    }
}
