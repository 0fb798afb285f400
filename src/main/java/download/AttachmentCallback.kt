package download

import app.download3.DownloadedFileInfo

/**
 * Listener of one attachment download, from queueing to the end. [onFinished] reports the saved
 * file; [onComplete] comes last, after success, error or cancel.
 */
interface AttachmentCallback {
    fun onQueued(request: DownloadRequest)

    fun onStart(request: DownloadRequest)

    /** The file was copied to its place (a cached download). */
    fun onCopied(request: DownloadRequest, fileInfo: DownloadedFileInfo)

    fun onProgress(request: DownloadRequest, currentBytes: Long, totalBytes: Long)

    fun onFinished(request: DownloadRequest, fileInfo: DownloadedFileInfo)

    fun onError(request: DownloadRequest, e: Exception)

    fun onCanceled(request: DownloadRequest)

    fun onComplete(request: DownloadRequest)
}
