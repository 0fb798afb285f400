/*
 * Downloads a file from a URL through an HTTP downloader, with no mail message behind it. The
 * constructor fixes the base file name. download streams the body into a DownloadWriter, reports
 * progress and keeps the result in task, which getExistingFile hands back. The file name and size
 * are read from the downloader's content type and length.
 */
package download

import android.net.Uri
import app.download.CallbackDispatcher
import app.download2.HttpDownloader
import app.download3.DownloadParam
import app.download3.DownloadedFileInfo
import app.download4.DownloadWriter
import app.ui.FileUtils
import app.ui.Logger2
import app.update.EnvManager
import java.io.UnsupportedEncodingException
import mail.util.MailUtils
import net.daum.android.mail.legacy.model.Account
import net.daum.android.mail.legacy.model.SMessage

class UrlDownloadRequest(
    account: Account?,
    fileName: String?,
    private val url: String,
    param: DownloadParam
) : DownloadRequest(param) {
    private val downloader = HttpDownloader(account, url)
    private val fileName: String
    var task: DownloadedFileInfo? = null

    init {
        // Without a given name, fall back to the last path segment of the URL
        this.fileName = if (!fileName.isNullOrEmpty()) {
            fileName.orEmpty()
        } else {
            // For example, a URL ending in /files/report.pdf gives report.pdf, and a URL with no
            // path segment gives an empty name.
            Uri.parse(url)?.lastPathSegment.orEmpty()
        }
    }

    override fun cancel() {
        Logger2.info("Downloader", "[downloader] request cancel")
        canceled = true
        downloader.scheduleCleanup()
    }

    override fun getExistingFile(): DownloadedFileInfo? {
        return task
    }

    @Throws(UnsupportedEncodingException::class)
    override fun download(message: SMessage?, callback: CallbackDispatcher): DownloadedFileInfo? {
        val downloadWriter = DownloadWriter(appContext(), this)
        // The result is stored in task so getExistingFile returns it, and each call replaces the
        // earlier result.
        task = downloader.download(
            this,
            downloadWriter,
            { size -> reportProgress(size, callback) }
        )
        return task
    }

    override fun getFileName(): String {
        val contentType = downloader.contentType
        // The extension from the content type is appended first, and only then is the name
        // sanitized and truncated, so truncation sees the final name.
        return FileUtils.truncateFileName(
            FileUtils.sanitizeFileName(
                MailUtils.appendExtension(
                    fileName,
                    contentType
                )
            )
        )
    }

    override fun getFolderPath(): String {
        return EnvManager.getInstance().getDownloadPath()
    }

    override fun getSize(): Long {
        val contentLength = downloader.contentLength
        // A missing, zero or negative length reports -1: null or 0 gives -1, while 2048 gives
        // 2048.
        return if (contentLength != null && contentLength > 0) contentLength else -1
    }

    override fun getSavingPath(): String {
        throw RuntimeException("do not use this in this request " + UrlDownloadRequest::class.java.simpleName)
    }

    /**
     * The URL alone is the key, so two requests for the same URL share it whatever their file
     * names.
     */
    override fun getUniqueKey(): String {
        return url
    }

    override fun markNotDownloaded(message: SMessage?) {
        // do nothing
    }

    override fun getMessage(): SMessage? {
        return null
    }

    override fun isDownloaded(): Boolean {
        return false
    }

    override fun onTimeout() {
        Logger2.info("Downloader", "[downloader] timeouted")
        downloader.scheduleCleanup()
    }
}
