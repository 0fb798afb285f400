package download

import app.download3.DownloadedFileInfo

internal class ResultCallbackRunnable(
    val listener: PostingDownloadListener,
    val request: DownloadRequest,
    val downloadResult: DownloadedFileInfo,
    val callbackType: Int
) : () -> Unit {

    override fun invoke() {
        dispatch()
    }

    private fun dispatch() {
        // 0 reports a copy. Any other value first marks the attachment downloaded and then reports
        // finish.
        when (callbackType) {
            0 -> {
                listener.delegate?.onCopied(request, downloadResult)
            }
            else -> {
                listener.attachment.downloaded = true
                listener.delegate?.onFinished(request, downloadResult)
            }
        }
    }
}
