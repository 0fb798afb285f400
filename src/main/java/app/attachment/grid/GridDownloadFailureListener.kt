/*
 * Reports grid or list attachment downloads that fail. The grid constructor passes the adapter to
 * the parent listener only if it is an AttachmentCallback, and null otherwise. The list
 * constructor passes the list view. Both keep their owner. On error the parent handling runs
 * first, and an UnknownException then shows a network-error snackbar through the owner's fragment.
 */
package app.attachment.grid

import app.attachment.Attachment
import app.error2.UnknownException
import app.mail.attachment.ListAttachmentView
import download.AttachmentCallback
import download.DownloadRequest
import download.PostingDownloadListener
import net.daum.android.mail.R
import androidx.recyclerview.widget.RecyclerView

class GridDownloadFailureListener : PostingDownloadListener {
    private val owner: Any

    constructor(attachment: Attachment, controller: GridAttachmentController, adapter: RecyclerView.Adapter<*>) : super(
        attachment,
        adapter as? AttachmentCallback
    ) {
        this.owner = controller
    }

    constructor(attachment: Attachment, listView: ListAttachmentView) : super(
        attachment,
        listView
    ) {
        this.owner = listView
    }

    /**
     * Exceptions other than UnknownException get only the parent's handling.
     */
    override fun onError(request: DownloadRequest, exception: Exception) {
        super.onError(request, exception)
        if (exception is UnknownException) {
            if (this.owner is GridAttachmentController) {
                this.owner.fragment.showSnackbar(R.string.error_network)
            } else {
                (this.owner as ListAttachmentView).fragment.showSnackbar(R.string.error_network)
            }
        }
    }
}
