/*
 * Wraps an input stream that is already available as a download request, so nothing is fetched:
 * download returns null and isDownloaded is always true. getExistingFile copies the stream into a
 * download entry from createDownloadTask and closes it through use. The unique key is the filename
 * plus the current time in milliseconds, so requests for the same name made in different
 * milliseconds get different keys.
 */
package download

import app.download.CallbackDispatcher
import app.download3.DownloadParam
import app.download3.DownloadedFileInfo
import app.download4.createDownloadTask
import app.ui.FileUtils
import app.update.EnvManager
import net.daum.android.mail.legacy.model.SMessage
import java.io.InputStream

class StreamRequest(
    val srcStream: InputStream,
    val filename: String,
    param: DownloadParam
) : DownloadRequest(param) {
    private val uniqueName: String

    init {
        // Example: filename "a.pdf" at millisecond value 1000 gives "a.pdf_1000".
        uniqueName = "${filename}_${System.currentTimeMillis()}"
    }

    override fun cancel() {
        // no need to cancel this request
    }

    override fun markNotDownloaded(message: SMessage?) {
        // nothing to mark
    }

    override fun getExistingFile(): DownloadedFileInfo? {
        // The served stream is copied into the public download entry.
        return createDownloadTask(appContext(), this).invoke { _, _, out -> srcStream.use { it.copyTo(out) } }
    }

    override fun download(message: SMessage?, callback: CallbackDispatcher): DownloadedFileInfo? {
        return null
    }

    override fun getSavingPath(): String {
        throw RuntimeException("do not use this in this request ${StreamRequest::class.java.simpleName}")
    }

    override fun getFileName(): String {
        // Only the display name is sanitized and truncated; uniqueName keeps the raw filename.
        return FileUtils.truncateFileName(FileUtils.sanitizeFileName(filename))
    }

    override fun getUniqueKey(): String {
        return uniqueName
    }

    override fun getFolderPath(): String {
        return EnvManager.getInstance().getDownloadPath()
    }

    override fun isDownloaded(): Boolean {
        return true
    }

    override fun getMessage(): SMessage? {
        return null
    }

    override fun getSize(): Long {
        // The stream's available() count at the time of the call, not a stored total.
        return srcStream.available().toLong()
    }

    override fun onTimeout() {
    }
}
