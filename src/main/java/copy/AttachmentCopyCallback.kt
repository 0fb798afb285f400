package copy

import android.view.View
import app.download3.DownloadedFileInfo
import app.folder.AppUtils
import app.ui.Logger2
import net.daum.android.mail.R
import net.daum.android.mail.viewer.eml.view.MailContentHeaderView

/**
 * Success of copying an attachment out of an EML, by kind. Kind 6 (the EML header's attachment
 * rows): a copy to the phone's download folder shows the download-success notice, a private copy
 * (tap on the row) opens the file with an app.
 */
class AttachmentCopyCallback(private val kind: Int, private val clicked: View, private val headerView: MailContentHeaderView) :
    (Any?) -> Any? {

    override fun invoke(value: Any?): Any? {
        when (kind) {
            6 -> {
                val info = value as DownloadedFileInfo
                if (clicked.id == R.id.read_attachment_download_phone_layer) {
                    MailContentHeaderView.showDownloadSuccess(headerView, info)
                } else {
                    try {
                        AppUtils.openFileWithApp(headerView.activity, info.toUri(), info.getContentType())
                    } catch (e: Throwable) {
                        Logger2.error("MailContentHeaderView", "open copied attachment", e)
                    }
                }
            }
        }
        return Unit
    }
}
