/*
 * Downloads one IMAP or POP3 attachment through a SyncManager and records the result on the
 * Attachment. Paths, size, name and key come from the attachment and its account, and the message
 * is reloaded from MessageDao on each getMessage call. download creates the downloader, fetches
 * with progress and closes it. onTimeout and cancel pause whichever downloader is live at that
 * moment.
 */
package download

import android.util.Log
import account.AccountManager2
import android.content.ContentValues
import app.attachment.Attachment
import app.dao.MailDao
import app.dao.MessageDao
import app.download3.DownloadParam
import app.download3.DownloadedFileInfo
import app.download4.createDownloadTask
import app.error2.CodedException
import app.folder.AppExecutor
import app.folder.AppUtils
import app.mail.display.FeatureFlags
import java.io.FileInputStream
import app.ui.Logger2
import app.ui.MessageUtils
import app.download.CallbackDispatcher
import mail.sync3.SyncManager
import net.daum.android.mail.legacy.exception.DefaultStatusException
import net.daum.android.mail.legacy.model.Account
import net.daum.android.mail.legacy.model.SMessage
import java.io.FileNotFoundException

/**
 * 스레드 관련 thread-safe한 특별한 코드는 없다.
  */
class ImapDownloadRequest(val attachment: Attachment, param: DownloadParam): DownloadRequest(param) {
    var downloader: SyncManager?= null
    /**
     * Looked up once at construction; if null, getFolderPath throws FileNotFoundException, which
     * download hits in its storage check before account!! is reached.
     */
    private val account: Account? = AccountManager2.instance.getAccountById(attachment.accountId)
    var lastUpdate: Long = 0

    override fun onTimeout() {
        Logger2.info("Downloader", "[downloader] imap/pop3 timeouted")
        downloader?.pause()
    }

    override fun cancel() {
        Logger2.printLog(Log.INFO, "Downloader", "[downloader] imap/pop3 request cancel")
        // Setting the flag first means any exception start catches afterwards is reported through
        // onCanceled, and the watchdog skips onTimeout.
        canceled = true
        AppExecutor.runOffMainThread { onTimeout() }
    }

    override fun markNotDownloaded(message: SMessage?) {
        // Without a message there is nothing to update; otherwise only the attachment at
        // attachment.index gets downloaded=false.
        message?:return
        MessageDao.instance.let {
            it.updateAttachment(it.getReadableDatabase(appContext()), message, attachment.index, ContentValues().apply{put("downloaded", false)})
        }
    }

    override fun getExistingFile(): DownloadedFileInfo? {
        val filePath = getSavingPath()
        // The downloaded file is copied into the public download entry.
        return createDownloadTask(appContext(), this).invoke { _, _, out -> FileInputStream(filePath).use { it.copyTo(out) } }
    }

    @Throws(Exception::class)
    override fun download(message: SMessage?, callback: CallbackDispatcher): DownloadedFileInfo? {
        message ?: throw DefaultStatusException("no attachment message")
        // The storage check runs before the downloader is created, so a full disk or an unwritable
        // directory fails early.
        checkStorageAvailable(this, getSavingPath())
        try {
            downloader = FeatureFlags.createImapDownloader(8, appContext(), account!!)
            // Restarts the 60-second watchdog armed by start, now with downloader set so that
            // onTimeout can pause it.
            scheduleTimeout()
            downloader?.fetchAttachment(appContext(), MailDao.FOURTH_INSTANCE.getFolder(appContext(), message.folderId), message,
                attachment.index, ProgressCallback(this, callback)
            ) ?:throw CodedException(CodedException.CODE_UNKNOWN, "can not make downloader(imap)")
            // Reached only if fetchAttachment returns without throwing; the Attachment object is
            // updated in memory.
            attachment.setSavedDir(getFolderPath())
            attachment.downloaded = true
        } finally {
            // Closed and cleared on success and failure alike, so a later onTimeout finds null and
            // does nothing.
            downloader?.close()
            downloader = null
        }

        // A null result makes start fall back to a DownloadedFileInfo built from the folder path
        // and display name.
        return null
    }

    override fun getFileName(): String {
        return attachment.displayName
    }

    override fun getMessage(): SMessage? {
        return MessageDao.instance.getMessageById(appContext(), attachment.mailId)
    }

    override fun getSize(): Long {
        return attachment.size
    }

    override fun getFolderPath(): String {
        account ?: throw FileNotFoundException("can not create dest folder because of account absence")
        // POP3 attachments are saved under the internal mail data directory, and all others under
        // the external one.
        return if (account.isIncomingPop3) {
            MessageUtils.getInternalMailDataDir(appContext(), account.id)
        } else {
            MessageUtils.getExternalMailDataDir(account.id)
        }
    }

    override fun getSavingPath(): String {
        return attachment.getFilePath(getFolderPath())
    }

    override fun getUniqueKey(): String {
        return attachment.key
    }

    override fun isDownloaded(): Boolean {
        return AppUtils.isAttachmentComplete(appContext(), attachment)
    }
}
