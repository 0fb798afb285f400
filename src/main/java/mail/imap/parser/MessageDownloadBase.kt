/*
 * Counts the bytes received for a message download and reports progress, or closes the IMAP folder
 * once the download is canceled.
 */
package mail.imap.parser

import com.sun.mail.imap.IMAPFolder
import download.ProgressCallback
import app.mail.util2.MailUtils
import java.io.InputStream

open abstract class MessageDownloadBase {
    var folder: IMAPFolder? = null

    fun onBytesReceived(inputStream: InputStream, len: Long) {
        // Subclasses must implement ProgressCallback, or this cast throws ClassCastException.
        with(this as ProgressCallback) {
            if (progress.canceled) {
                MailUtils.closeFolderSilently(folder);
            } else {
                progress.lastUpdate += len
                progress.scheduleTimeout()
                listener?.let { progress.reportProgress(progress.lastUpdate, it) }
            }
        }
    }
}
