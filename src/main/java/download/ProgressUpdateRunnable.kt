/*
 * Forwards one progress report for a request, bytes read so far and total size, to the listener's
 * delegate, and does nothing when the delegate is null.
 */
package download

internal class ProgressUpdateRunnable(
    val listener: PostingDownloadListener,
    val request: DownloadRequest,
    val totalBytesRead: Long,
    val fullContentSize: Long
) : () -> Unit {

    override fun invoke() {
        listener.delegate?.onProgress(request, totalBytesRead, fullContentSize)
    }
}
