/*
 * A download listener that reports a failed download as a confirm snackbar with the
 * download-failure string on the owner's activity. Every other event is left to the
 * ForwardingDownloadListener base, which is built here with null.
 */
package app.mail.loader

import download.DownloadRequest
import download.ForwardingDownloadListener
import net.daum.android.mail.R

class DownloadCallback(
    val owner: UrlHandler,
    val kind: Int,
) : ForwardingDownloadListener(null) {
    override fun onError(request: DownloadRequest, e: Exception) {
        // UrlHandler passes kind 0 for attachment downloads and 1 for plain web URLs, and both
        // branches show the same message.
        when (kind) {
            0 -> {
                val activity = owner.activity
                activity.showConfirmSnackbar(activity.getString(R.string.download_fail))
            }

            else -> {
                val activity = owner.activity
                activity.showConfirmSnackbar(activity.getString(R.string.download_fail))
            }
        }
    }
}
