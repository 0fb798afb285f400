/*
 * A pass-through AttachmentCallback hands each stage unchanged to the optional delegate on the
 * calling thread, and a null delegate turns every stage into a no-op. Subclasses override single
 * stages to intercept them and call super to keep forwarding.
 */
package download

import app.download3.DownloadedFileInfo

open class ForwardingDownloadListener @JvmOverloads constructor(val delegate: AttachmentCallback? = null): AttachmentCallback {
    override fun onQueued(request: DownloadRequest) {
        delegate?.onQueued(request)
    }

    override fun onStart(request: DownloadRequest) {
        delegate?.onStart(request)
    }

    /**
     * This is final, so subclasses cannot intercept onCopied, though they can intercept every
     * other stage.
     */
    final override fun onCopied(request: DownloadRequest, downloadedFileInfo: DownloadedFileInfo) {
        delegate?.onCopied(request, downloadedFileInfo)
    }

    override fun onProgress(
        request: DownloadRequest,
        bytesDone: Long,
        totalBytes: Long
    ) {
        delegate?.onProgress(request, bytesDone, totalBytes)
    }

    override fun onFinished(request: DownloadRequest, downloadedFileInfo: DownloadedFileInfo) {
        delegate?.onFinished(request, downloadedFileInfo)
    }

    override fun onError(request: DownloadRequest, exception: Exception) {
        delegate?.onError(request, exception)
    }

    override fun onCanceled(request: DownloadRequest) {
        delegate?.onCanceled(request)
    }

    override fun onComplete(request: DownloadRequest) {
        delegate?.onComplete(request)
    }
}
