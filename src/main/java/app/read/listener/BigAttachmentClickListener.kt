/*
 * Handles taps on a large attachment's chooser, choosing an action by the tapped view's id: save,
 * copy the link, or play. Save and copy first send an analytics event that carries the file
 * extension. Save builds a BigAttachmentRequest and either reports it as complete at once or
 * queues it once storage permission is granted. Copy puts the url on the clipboard, and play opens
 * the url in an external app.
 */
package app.read.listener

import mail.sync4.MailHelper
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.util.Log
import android.view.View
import android.net.Uri
import app.folder.AppUtils
import app.holder.AttachmentDownloadListener
import app.mail.sync5.MailSyncHelper
import app.download3.DownloadParam
import app.download3.DownloadPolicy
import app.folder.FileUtil
import mail.util.MailUtils
import app.read2.AttachmentInfo
import app.result.TiaraAnalytics
import app.ui.Logger2
import download.BigAttachmentRequest
import net.daum.android.mail.R
import net.daum.android.mail.read.view.ReadContentView

/**
 * The url is what copy places on the clipboard and what play opens. The label is passed only to
 * the app-open call.
 */
class BigAttachmentClickListener(
    private val contentView: ReadContentView,
    private val attachmentInfo: AttachmentInfo,
    private val url: String,
    private val label: String
) : View.OnClickListener {
    /**
     * A null view gives a null id, so no branch matches and the tap does nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.attach_chooser_click_save -> {
                MailHelper.getTaskManager().sendContextEvent(
                    contentView.baseActivity, "첨부_대용량_다운로드",
                    mapOf("동작" to "download", "확장자" to FileUtil.fileExtension(attachmentInfo.name))
                )
                val viewModel = contentView.viewModel
                val fragment = contentView.fragment
                Logger2.printLog(
                    Log.DEBUG, "ReadViewModel",
                    "[read|download] ${viewModel.getKey()} download big attachment url: ${attachmentInfo.downloadUrl}"
                )
                val activity = fragment.activity
                // If the fragment is not attached to an activity, nothing is downloaded and no
                // callback fires.
                if (activity != null) {
                    val callback = AttachmentDownloadListener(fragment, 2)
                    val param = DownloadParam(DownloadPolicy.PROGRESS_COMPLETE, true, true, true)
                    val request = BigAttachmentRequest(attachmentInfo, param)
                    // A file that is already downloaded goes straight to the callback's
                    // onComplete. It skips both the permission check and enqueue.
                    if (request.isDownloaded()) {
                        callback.onComplete(request)
                    } else {
                        // The download starts once storage may be written.
                        MailSyncHelper.checkStoragePermission(contentView.baseActivity) { granted ->
                            if (granted) request.enqueue(callback)
                        }
                    }
                }
            }
            R.id.attach_chooser_click_copy_clipboard -> {
                MailHelper.getTaskManager().sendContextEvent(
                    contentView.baseActivity, "첨부_대용량_다운로드",
                    mapOf("동작" to "copy", "확장자" to FileUtil.fileExtension(attachmentInfo.name))
                )
                // If the service is not a ClipboardManager, the as? cast yields null and nothing
                // is copied, but the toast on the next lines still shows.
                val systemService = contentView.viewModel.appContext.getSystemService(Context.CLIPBOARD_SERVICE)
                (systemService as? ClipboardManager)?.setPrimaryClip(ClipData.newPlainText("big_attachment_url", url))
                contentView.fragment.showToast(R.string.copy_clipboard)
            }
            R.id.attach_chooser_click_play -> {
                // A blank attachment name ignores the tap. Otherwise the link opens in an app for
                // its type, only with a network (without one the network error shows).
                if (attachmentInfo.name.isNotBlank()) {
                    if (MailUtils.ensureNetwork(contentView.baseActivity)) {
                        AppUtils.openFileWithApp(contentView.baseActivity, Uri.parse(url), label)
                    }
                }
            }
        }
    }
}
