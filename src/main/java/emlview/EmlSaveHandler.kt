package emlview

import app.eml.EmlViewerPresenter
import app.error.FolderException
import java.io.InputStream
import net.daum.android.mail.R
import net.daum.android.mail.viewer.eml.view.MailContentHeaderView

/**
 * Saving the shown EML file under fileName, by kind. Kind 0 maps the EML stream to the save task
 * (into the phone's download folder); kind 1 handles its failure: a refused storage permission
 * ends quietly, any other error is shown with the file name.
 */
class EmlSaveHandler(private val headerView: MailContentHeaderView, private val fileName: String, private val kind: Int) :
    (Any?) -> Any? {

    override fun invoke(value: Any?): Any? {
        return when (kind) {
            0 -> EmlViewerPresenter.createSaveTask(headerView.activity, value as InputStream, fileName, false)
            else -> {
                val error = value as Throwable
                if (error !is FolderException) {
                    val activity = headerView.activity
                    activity.showWarnSnackbar(activity.getString(R.string.download_fail_default_template, fileName), null, null)
                }
                Unit
            }
        }
    }
}
