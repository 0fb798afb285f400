/*
 * Turns the result of an attachment download into its next step. Kind 0 takes the downloaded
 * InputStream and returns a save task from EmlViewerPresenter.createSaveTask for destFileName. Any
 * other kind treats the value as a failure.
 */
package mail.header.handlers

import app.eml.EmlViewerPresenter
import app.error.FolderException
import net.daum.android.mail.R
import net.daum.android.mail.viewer.eml.view.MailContentHeaderView
import java.io.InputStream

class AttachmentDownloadHandler(val headerView: MailContentHeaderView, val destFileName: String, val kind: Int) : Function1<Any?, Any?> {
    override operator fun invoke(value: Any?): Any? {
        when (this.kind) {
            0 -> {
                val source = value as InputStream
                return EmlViewerPresenter.createSaveTask(this.headerView.activity, source, this.destFileName, false)
            }
            else -> {
                val error = value as Throwable
                // FolderException failures stay silent. Any other error shows a warning naming
                // destFileName. Unit is returned either way.
                if (error !is FolderException) {
                    val activity = this.headerView.activity
                    val s = activity.getString(R.string.download_fail_default_template, this.destFileName)
                    activity.showWarnSnackbar(s, null, null)
                }
                return Unit
            }
        }
    }
}
