package mail.imap.parser

import com.sun.mail.imap.IMAPFolder
import download.ProgressCallback
import job.BaseJob
import app.mail.util2.MailUtils
import java.io.InputStream

open abstract class MessageDownloadBase {
    var folder: IMAPFolder? = null

    fun onBytesReceived(inputStream: InputStream, len: Long) {
        // Subclasses must implement ProgressCallback, or this cast throws ClassCastException.
        with(this as ProgressCallback) {
            val job = progress.job
            // On cancel, the folder is closed and the bytes are neither counted nor reported.
            if (job != null && (job as BaseJob).isCanceled()) {
                MailUtils.closeFolderSilently(folder);
            } else {
                progress.lastUpdate += len
                progress.refresh()
                progress.report(progress.lastUpdate, total)
            }
        }
    }
}
