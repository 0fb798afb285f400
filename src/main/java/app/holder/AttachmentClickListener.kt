/*
 * Handles taps on attachment rows and on the action chooser, with mode picking the role: 0 for a
 * row, any other value for a chooser button. A row tap opens a complete, previewable file
 * directly, ignores a file still downloading, or otherwise shows AttachmentActionChooserDialog.
 * That dialog is wired to a new mode-1 listener for the same attachment and stored in
 * adapter.dialog. A chooser tap dismisses the stored dialog, then downloads through a fresh
 * AttachmentCallbackListener. When the download finishes, it either opens the file or marks it
 * downloaded.
 */
package app.holder

import android.util.Log
import android.view.View
import app.attachment.Attachment
import app.dialog.AttachmentActionChooserDialog
import app.download.AttachmentDownloader
import app.folder.AppUtils
import app.result.TiaraAnalytics
import app.ui.Logger2
import app.util2.ViewUtils
import mail.widget.LoadingDialog
import net.daum.android.mail.R

class AttachmentClickListener(
    val adapter: AttachmentAdapter,
    val item: Attachment,
    val mode: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (mode) {
            0 -> {
                val fragmentActivity = adapter.activity
                // Both checks must hold: a complete file that cannot be previewed still falls
                // through to the chooser, unless it is downloading.
                if (AppUtils.isAttachmentComplete(fragmentActivity, item) && item.canPreview(fragmentActivity)) {
                    TiaraAnalytics.shared.value.trackEvent(
                        fragmentActivity,
                        "첨부_다운로드",
                        linkedMapOf(
                            "동작" to "open",
                            "확장자" to item.extension
                        )
                    )
                    AppUtils.openAttachment(fragmentActivity, item, adapter.message)
                } else if (AttachmentDownloader.sharedInstance.isDownloading(item)) {
                    Logger2.printLog(
                        Log.DEBUG,
                        "MailListAttachThumbnailHorizontalAdapter",
                        "${item.displayName} is downloading"
                    )
                } else {
                    val attachmentActionChooserDialog = AttachmentActionChooserDialog(
                        fragmentActivity,
                        AttachmentClickListener(adapter, item, 1)
                    )
                    // Stored so the mode-1 branch, running on a different listener instance, can
                    // dismiss this dialog.
                    adapter.dialog = attachmentActionChooserDialog
                    attachmentActionChooserDialog.show()
                }
            }

            else -> {
                // The dialog is dismissed before the button id is checked, so even an unknown id
                // closes it.
                val dialog = adapter.dialog
                if (dialog != null) {
                    app.mail.util2.MailUtils.dismissIfShowing(dialog)
                }
                val id = view.id
                // Each action gets its own listener, so a download still running keeps its own
                // callback when another attachment is opened or saved.
                val callbackListener = AttachmentCallbackListener(adapter)
                val activity = adapter.activity
                // Ids other than open and save return here without tracking or downloading.
                if (id != R.id.attach_chooser_click_open) {
                    if (id != R.id.attach_chooser_click_save) {
                        return
                    }

                    TiaraAnalytics.shared.value.trackEvent(
                        activity,
                        "첨부_다운로드",
                        linkedMapOf(
                            "동작" to "save",
                            "확장자" to item.extension
                        )
                    )
                    // Save marks the attachment downloaded once its download finishes; nothing is
                    // opened.
                    callbackListener.setCallback { _, _ -> item.downloaded = true }
                    AttachmentDownloader.sharedInstance.downloadAttachmentWithProgress(activity, item, callbackListener, false)
                } else {
                    TiaraAnalytics.shared.value.trackEvent(
                        activity,
                        "첨부_다운로드",
                        linkedMapOf(
                            "동작" to "open",
                            "확장자" to item.extension
                        )
                    )
                    LoadingDialog.show(activity)
                    // Opening happens only once the download completes, through this action's
                    // callbackListener.
                    callbackListener.setCallback { _, _ ->
                        AppUtils.openAttachment(
                            adapter.activity,
                            item,
                            adapter.message
                        )
                    }
                    AttachmentDownloader.sharedInstance.downloadAttachment(activity, item, callbackListener)
                }
            }
        }
    }
}
