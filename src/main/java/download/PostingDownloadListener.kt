package download

import app.attachment.Attachment
import app.download3.DownloadedFileInfo
import app.folder.AppExecutor

/**
 * Each callback is posted to the main thread through AppExecutor.runOnMain before it reaches the
 * delegate. With a null delegate the post still happens but reaches no one (onFinished still marks
 * the attachment downloaded). Only onFinished and onError can be overridden.
 */
open class PostingDownloadListener(val attachment: Attachment, val delegate: AttachmentCallback?): AttachmentCallback {
    final override fun onQueued(request: DownloadRequest) {
        AppExecutor.runOnMain { delegate?.onQueued(request) }
    }

    final override fun onStart(request: DownloadRequest) {
        AppExecutor.runOnMain { delegate?.onStart(request) }
    }

    final override fun onCopied(request: DownloadRequest, downloadedFileInfo: DownloadedFileInfo) {
        AppExecutor.runOnMain { delegate?.onCopied(request, downloadedFileInfo) }
    }

    final override fun onProgress(
        request: DownloadRequest,
        bytesDone: Long,
        totalBytes: Long
    ) {
        AppExecutor.runOnMain { delegate?.onProgress(request, bytesDone, totalBytes) }
    }

    /**
     * Marks the attachment downloaded, then reaches the delegate. An override that does not call
     * super does neither.
     */
    override fun onFinished(request: DownloadRequest, downloadedFileInfo: DownloadedFileInfo) {
        AppExecutor.runOnMain(ResultCallbackRunnable(this, request, downloadedFileInfo, 1))
    }

    override fun onError(request: DownloadRequest, exception: Exception) {
        AppExecutor.runOnMain { delegate?.onError(request, exception) }
    }

    final override fun onCanceled(request: DownloadRequest) {
        AppExecutor.runOnMain { delegate?.onCanceled(request) }
    }

    final override fun onComplete(request: DownloadRequest) {
        AppExecutor.runOnMain { delegate?.onComplete(request) }
    }
}
