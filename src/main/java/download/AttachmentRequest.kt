/*
 * Downloads one mail attachment for its account and records in the message database that it is
 * saved. The account is looked up once at construction and may be null, in which case
 * getFolderPath throws FileNotFoundException, and getSavingPath with it. download builds either a
 * raw URL for inline attachments or a REST download URL, keeps the HttpDownloader in httpRequest,
 * and on return marks the attachment downloaded both in memory and in the database. cancel and
 * onTimeout reach the transfer only through httpRequest, so before download has started they just
 * set the flag or do nothing.
 */
package download

import android.content.ContentValues
import app.attachment.Attachment
import util.MailUtils.getAccountManager
import app.dao.MessageDao
import app.download.CallbackDispatcher
import app.download2.HttpDownloader
import app.download3.DownloadParam
import app.download3.DownloadedFileInfo
import app.download4.ActionLambda
import app.download4.createDownloadTask
import app.folder.AppUtils
import java.io.FileInputStream
import app.ui.Logger2
import app.ui.MessageUtils
import app.view.animation.urlEncode
import cinnamon.api.CinnamonClient
import net.daum.android.mail.legacy.exception.DefaultStatusException
import net.daum.android.mail.legacy.model.Account
import net.daum.android.mail.legacy.model.SMessage
import java.io.FileNotFoundException
import java.io.UnsupportedEncodingException

class AttachmentRequest(
    val attachment: Attachment,
    param: DownloadParam
) : DownloadRequest(param) {
    /**
     * Null when no account matches attachment.accountId; download still passes it on, while
     * getFolderPath throws on it.
     */
    val account: Account?
    var httpRequest: HttpDownloader? = null

    init {
        account = getAccountManager().getAccountById(attachment.accountId)
    }

    override fun cancel() {
        Logger2.info("Downloader", "[downloader] request cancel")
        // The flag is only checked at the start of download, so a cancel during a transfer takes
        // effect through scheduleCleanup on the live downloader.
        canceled = true
        httpRequest?.scheduleCleanup()
    }

    /**
     * Copies the file already saved at getSavingPath into a new download entry and returns that
     * entry's info, or whatever createDownloadTask returns.
     */
    override fun getExistingFile(): DownloadedFileInfo? {
        val savingPath = getSavingPath()
        // The downloaded file is copied into the public download entry.
        return createDownloadTask(appContext(), this)
            .invoke { _, _, out -> FileInputStream(savingPath).use { it.copyTo(out) } }
    }

    override fun markNotDownloaded(message: SMessage?) {
        // A null message returns without touching the database.
        if (message == null) return
        val messageDao = MessageDao.instance
        val context = appContext()
        val index = attachment.index
        val values = ContentValues()
        values.put("downloaded", false)
        // Clears only the downloaded column of the attachment row at attachment.index, leaving the
        // other columns as they are.
        messageDao.updateAttachment(messageDao.getWritableDatabase(context), message, index, values)
    }

    @Throws(UnsupportedEncodingException::class)
    override fun download(message: SMessage?, callback: CallbackDispatcher): DownloadedFileInfo? {
        if (message == null) throw DefaultStatusException("no attachment message")
        // A request canceled before it starts throws here, before any URL is built or any network
        // call is made.
        if (canceled) throw RuntimeException("canceled")

        val url = if (attachment.isInline) {
            AppUtils.buildAttachmentRawUrl(appContext(), account, message, attachment)
        } else {
            val baseUrl = CinnamonClient.getBaseUrlFor(account)
            val messageId = message.mailId
            val attachmentId = AppUtils.resolveAttachmentId(appContext(), message, attachment)
            val encoded = attachment.filename.urlEncode()
            String.format("%s/v2/mails/%s/attachments/%s/download/%s", baseUrl, messageId, attachmentId, encoded)
        }
        // Stored before the call so that cancel and onTimeout can schedule cleanup while the
        // transfer runs.
        httpRequest = HttpDownloader(account, url, "mango://")
        httpRequest?.download(
            this, ActionLambda(this, 0), { size -> reportProgress(size, callback) }
        )
        // These steps run only after download returns without throwing, so a failed transfer
        // leaves the attachment unmarked.
        attachment.setSavedDir(getFolderPath())
        attachment.downloaded = true
        MessageDao.instance.markAttachmentDownloaded(appContext(), message, attachment.index, attachment.savedDir)
        // Returns null rather than file info, even on success.
        return null
    }

    override fun getSavingPath(): String {
        return attachment.getFilePath(getFolderPath())
    }

    override fun getFileName(): String {
        return attachment.displayName
    }

    override fun getUniqueKey(): String {
        return attachment.key
    }

    override fun getFolderPath(): String {
        val account = account ?: throw FileNotFoundException(
            "can not create dest folder because of account absence"
        )
        appContext()
        return MessageUtils.getExternalMailDataDir(account.id)
    }

    override fun isDownloaded(): Boolean {
        return AppUtils.isAttachmentComplete(appContext(), attachment)
    }

    override fun getMessage(): SMessage? {
        return MessageDao.instance.getMessageById(appContext(), attachment.mailId)
    }

    override fun getSize(): Long {
        return attachment.size
    }

    override fun onTimeout() {
        Logger2.info("Downloader", "[downloader] timeouted")
        httpRequest?.scheduleCleanup()
    }
}
