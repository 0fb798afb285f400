package download

import app.download.CallbackDispatcher
import mail.imap.parser.MessageDownloadBase
import java.io.InputStream

/**
 * Progress of an IMAP/POP3 attachment fetch ([ImapDownloadRequest.download]): each chunk written
 * re-arms the request's timeout and is reported (throttled) to [listener]; once the request is
 * canceled the open folder is closed instead, which stops the fetch.
 */
class ProgressCallback(val progress: ImapDownloadRequest, @JvmField var listener: CallbackDispatcher?) : MessageDownloadBase() {

    /** The attachment's full size. */
    val total: Long
        get() = progress.getSize()

    /** Called for every chunk of [read] bytes taken from [inputStream]. */
    fun onProgress(inputStream: InputStream, read: Int) {
        onBytesReceived(inputStream, read.toLong())
    }
}
