/*
 * Downloads a large attachment from its own URL into the public download folder, writing through a
 * DownloadWriter. The HttpDownloader is created at construction with no account, so cancel,
 * onTimeout, getFileName and getSize can use it before download runs. download stores its result
 * in downloadResult, which getExistingFile returns, so that call yields null until a download has
 * finished. Once the response is known, its content type and length take precedence over the
 * stored values when naming and sizing the file.
 */
package download

import android.util.Log
import android.net.Uri
import app.dao.MailDao
import app.dao.MessageDao
import app.download.CallbackDispatcher
import app.download2.HttpDownloader
import app.download3.DownloadParam
import app.download3.DownloadedFileInfo
import app.download4.DownloadWriter
import mail.util.MailUtils
import app.read2.AttachmentInfo
import app.ui.FileUtils
import app.ui.Logger2
import app.update.EnvManager
import net.daum.android.mail.legacy.exception.DefaultStatusException
import net.daum.android.mail.legacy.model.SMessage
import java.io.UnsupportedEncodingException

class BigAttachmentRequest(
    val bigAttachmentInfo: AttachmentInfo,
    param: DownloadParam
) : DownloadRequest(param) {
    private val fileName: String
    val httpRequest: HttpDownloader
    var downloadResult: DownloadedFileInfo? = null

    init {
        fileName = if (bigAttachmentInfo.name.isNotEmpty()) {
            bigAttachmentInfo.name
        } else {
            Uri.parse(bigAttachmentInfo.downloadUrl)?.lastPathSegment ?: ""
        }
        httpRequest = HttpDownloader(null, bigAttachmentInfo.downloadUrl)
    }

    override fun cancel() {
        Logger2.info("Downloader", "[downloader] request cancel")
        canceled = true
        httpRequest.scheduleCleanup()
    }

    override fun getExistingFile(): DownloadedFileInfo? {
        return downloadResult
    }

    override fun markNotDownloaded(message: SMessage?) {
    }

    @Throws(UnsupportedEncodingException::class)
    override fun download(message: SMessage?, callback: CallbackDispatcher): DownloadedFileInfo? {
        // A null message throws before any request or logging.
        if (message == null) throw DefaultStatusException("no attachment message")
        Logger2.printLog(Log.INFO, "Downloader", "[downloader] download start")
        val downloadWriter: DownloadWriter = DownloadWriter(appContext(), this)
        // Kept as a field so that getExistingFile can hand the same result back later.
        downloadResult = httpRequest.download(
            this, downloadWriter, { size -> reportProgress(size, callback) }
        )
        // A failed database update is logged and ignored, and the download result is still
        // returned. Missing values are stored as "" for file name, content type and path, and 0 for length.
        try {
            MailDao.instance.updateBigAttachment(
                appContext(), bigAttachmentInfo, downloadResult?.filename ?: "",
                httpRequest.contentType ?: "",
                httpRequest.contentLength ?: 0L,
                downloadResult?.path ?: ""
            )
        } catch (e: Throwable) {
            Logger2.error("extension", "tryIgnore", e)
        }
        return downloadResult
    }

    override fun getSavingPath(): String {
        // Always throws; this request has no single saving path of its own.
        throw RuntimeException("do not use this in this request ${BigAttachmentRequest::class.java.simpleName}")
    }

    override fun getFileName(): String {
        // Before the response arrives contentType is null, so the name may lack the appended
        // extension. The result is then sanitized and truncated.
        return FileUtils.truncateFileName(
            FileUtils.sanitizeFileName(MailUtils.appendExtension(fileName, httpRequest.contentType))
        )
    }

    /**
     * Keyed by the attachment's url.
     */
    override fun getUniqueKey(): String {
        return bigAttachmentInfo.getUrl()
    }

    override fun getFolderPath(): String {
        return EnvManager.getInstance().getDownloadPath()
    }

    override fun isDownloaded(): Boolean {
        // Always reports not downloaded; no existing file is checked.
        return false
    }

    override fun getMessage(): SMessage? {
        return MessageDao.instance.getMessageById(appContext(), bigAttachmentInfo.messageId)
    }

    override fun getSize(): Long {
        val contentLength = httpRequest.contentLength
        // A reported length such as 2048 is used as is. A null or 0 length falls back to
        // bigAttachmentInfo.size.
        if (contentLength != null && contentLength > 0) {
            return contentLength.toLong()
        } else {
            return bigAttachmentInfo.size
        }
    }

    override fun onTimeout() {
        Logger2.info("Downloader", "[downloader] timeouted")
        httpRequest.scheduleCleanup()
    }
}
