package download

import app.download3.DownloadedFileInfo

/**
 * Calls the delegate directly on the calling thread, with no thread switch. With the default null
 * delegate every callback does nothing.
 */
open class ForwardingDownloadListener(val delegate: AttachmentCallback? = null): AttachmentCallback {
    override fun onWaiting(request: DownloadRequest) {
        delegate?.onWaiting(request)
    }

    override fun onStart(request: DownloadRequest) {
        delegate?.onStart(request)
    }

    /**
     * This is final, so subclasses cannot intercept onFileReady, though they can intercept every
     * other stage.
     */
    final override fun onFileReady(request: DownloadRequest, downloadedFileInfo: DownloadedFileInfo) {
        delegate?.onFileReady(request, downloadedFileInfo)
    }

    override fun onProgress(
        request: DownloadRequest,
        bytesDone: Long,
        totalBytes: Long
    ) {
        delegate?.onProgress(request, bytesDone, totalBytes)
    }

    override fun onComplete(request: DownloadRequest, downloadedFileInfo: DownloadedFileInfo) {
        delegate?.onComplete(request, downloadedFileInfo)
    }

    override fun onError(request: DownloadRequest, exception: Exception) {
        delegate?.onError(request, exception)
    }

    override fun onCancel(request: DownloadRequest) {
        delegate?.onCancel(request)
    }

    override fun onFinish(request: DownloadRequest) {
        delegate?.onFinish(request)
    }
}
