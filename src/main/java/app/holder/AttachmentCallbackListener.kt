/*
 * Download listener for a single chooser action: it forwards to a null delegate, then runs the
 * optional callback set through setCallback once the file finishes.
 */
package app.holder

import download.DownloadRequest
import app.download3.DownloadedFileInfo
import download.ForwardingDownloadListener
import app.error2.UnknownException
import app.notify2.MailNotifier
import net.daum.android.mail.R

class AttachmentCallbackListener(val adapter: AttachmentAdapter) :
    ForwardingDownloadListener(null) {

    private var callback: ((DownloadRequest, DownloadedFileInfo) -> Unit)? = null

    fun setCallback(delegate: (DownloadRequest, DownloadedFileInfo) -> Unit) {
        this.callback = delegate
    }

    /**
     * Without setCallback, a finish only forwards to super.
     */
    override fun onFinished(request: DownloadRequest, downloadedFileInfo: DownloadedFileInfo) {
        super.onFinished(request, downloadedFileInfo)
        callback?.invoke(request, downloadedFileInfo)
    }

    override fun onError(request: DownloadRequest, e: Exception) {
        super.onError(request, e)
        // Only UnknownException shows the network warning snackbar on the adapter's activity;
        // other errors only reach super.onError.
        when (e) {
            is UnknownException -> MailNotifier.showSnackbarSimple(
                adapter.activity,
                adapter.activity.getString(R.string.error_network),
                MailNotifier.TYPE_WARN
            )
        }
    }

}
