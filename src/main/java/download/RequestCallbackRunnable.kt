/*
 * Turns an integer callback type into one lifecycle call on the listener's delegate: 0 canceled, 1
 * complete, 2 queued, and any other value start. Nothing happens when the delegate is null.
 */
package download

internal class RequestCallbackRunnable(
    val listener: PostingDownloadListener,
    val request: DownloadRequest,
    val callbackType: Int
) : () -> Unit {

    override fun invoke() {
        dispatch()
    }

    private fun dispatch() {
        when (callbackType) {
            0 -> {
                listener.delegate?.onCanceled(request)
            }
            2 -> {
                listener.delegate?.onQueued(request)
            }
            1 -> {
                listener.delegate?.onComplete(request)
            }
            else -> {
                listener.delegate?.onStart(request)
            }
        }
    }
}
