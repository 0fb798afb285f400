/*
 * Handles taps on grid items. A tap on a spacer, or one made while the controller has no adapter,
 * does nothing. A complete attachment that can be previewed is logged, sent as an analytics event
 * with its extension, and opened with the current message. Any other attachment gets an action
 * chooser dialog, whose handler is built from the controller, the attachment and the activity.
 */
package app.attachment.grid

import android.util.Log
import android.view.View
import android.widget.AdapterView
import androidx.fragment.app.FragmentActivity
import app.accounts.ClickActionHandler
import app.dialog.AttachmentActionChooserDialog
import app.folder.AppUtils
import app.util2.ViewUtils
import app.result.TiaraAnalytics

class GridItemClickListener(
    private val controller: GridAttachmentController,
    private val activity: FragmentActivity
) : AdapterView.OnItemClickListener {
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Positions count the leading spacer, so position 0 has a null attachment and returns
        // here.
        val item = controller.adapter?.getItem(position)?.attachment ?: return

        if (AppUtils.isAttachmentComplete(activity, item) && item.canPreview(activity)) {
            ViewUtils.logConcatenated("[downloader] grid ", item.filename, " open", Log.INFO, "GridAttachmentView")
            TiaraAnalytics.shared.value.sendEvent(
                activity,
                "첨부_다운로드",
                mapOf(
                    "동작" to "open",
                    "확장자" to item.extension
                )
            )
            AppUtils.openAttachment(activity, item, controller.viewModel.message)
            return
        }

        val dialog = AttachmentActionChooserDialog(
            activity,
            ClickActionHandler(controller, item, activity, 3)
        )
        // The dialog is stored on the fragment before showDialog is called to display it.
        controller.fragment.dialog = dialog
        controller.fragment.showDialog()
    }
}
