/*
 * Download listener for a grid or a list attachment view that, once a file has finished, opens it
 * or hands it on. For a grid owner, a finished file is opened only if it is still the controller's
 * last requested attachment. For a list owner, a MultiActionLambda built from the list view,
 * attachment and activity is posted to the main thread. Errors follow the same path as
 * GridDownloadFailureListener: parent handling first, then a network snackbar for an
 * UnknownException.
 */
package app.attachment.grid

import androidx.fragment.app.FragmentActivity
import app.attachment.Attachment
import app.download3.DownloadedFileInfo
import app.error2.UnknownException
import app.folder.AppExecutor
import app.folder.AppUtils
import app.lazylist.MultiActionLambda
import app.mail.attachment.ListAttachmentView
import download.AttachmentCallback
import download.DownloadRequest
import download.PostingDownloadListener
import net.daum.android.mail.R
import androidx.recyclerview.widget.RecyclerView

class GridDownloadSuccessListener : PostingDownloadListener {
    private val owner: Any
    private val attachment2: Attachment
    /**
     * The activity used to open the file or build the list action.
     */
    private val activity: FragmentActivity

    constructor(
        attachment: Attachment,
        controller: GridAttachmentController,
        activity: FragmentActivity,
        adapter: RecyclerView.Adapter<*>
    ) : super(attachment, adapter as? AttachmentCallback) {
        this.owner = controller
        this.attachment2 = attachment
        this.activity = activity
    }

    constructor(
        attachment: Attachment,
        listView: ListAttachmentView,
        activity: FragmentActivity
    ) : super(attachment, listView) {
        this.owner = listView
        this.attachment2 = attachment
        this.activity = activity
    }

    override fun onFinished(request: DownloadRequest, downloadedFileInfo: DownloadedFileInfo) {
        // The parent handling runs before any opening, so the callback passed to the parent sees
        // the finish first.
        super.onFinished(request, downloadedFileInfo)
        if (this.owner is GridAttachmentController) {
            val controller = this.owner
            // Only open the file the user asked for last
            if (controller.lastDownloadRequestAttachment == this.attachment2) {
                AppUtils.openAttachment(this.activity, this.attachment2, controller.viewModel.message)
            }
            return
        }
        // The list case needs no check against the last requested attachment.
        AppExecutor.runOnMain(
            MultiActionLambda(
                this.owner as ListAttachmentView,
                this.attachment2,
                this.activity,
                13
            )
        )
    }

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
