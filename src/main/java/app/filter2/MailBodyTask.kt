/*
 * Represents one message's body-loading job for the read screen. It holds that message, the
 * optional view model, and two HTML filter chains that callers fill through addFilter. Its
 * companion provides the suffix search order that findFile uses and the key helper that
 * openBodyStream uses. downloadInline and getSize both work on the same message and the
 * application context taken at construction.
 */
package app.filter2

import android.content.Context
import android.util.Log
import app.dao.MessageDao
import app.device.CipherManager
import app.executor.MailThreadPool
import app.filter.DetectVhFilter
import app.filter.FilterRule
import app.filter.SentNotiFilter
import account.AccountManager2
import app.dao.MailDao
import app.mail.display.FeatureFlags
import app.ui.Logger2
import app.ui.MessageUtils
import app.ui.model.NotModifiedException
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import mail.read.ReadViewModel
import net.daum.android.mail.MailApplication
import net.daum.android.mail.legacy.model.SMessage

class MailBodyTask internal constructor(val message: SMessage, val info: ReadViewModel?) {
    /**
     * The application context, not an Activity, is kept so the task can run file and database work
     * away from any one screen.
     */
    val context: Context = MailApplication.getInstance().applicationContext!!
    val filters = HtmlFilterChain()
    val inlineFilters = HtmlFilterChain()

    companion object {
        // The order of this array is the lookup priority in findFile: compressed and encrypted
        // first, then gzip only, then encrypted only, then the plain file.
        val SUFFIXES = arrayOf(".gz.enc", ".gz", ".enc", "")
        val keyHelper = CipherManager
    }

    /**
     * Every filter goes into filters. Only SentNotiFilter and DetectVhFilter are also added to
     * inlineFilters, so that chain is a subset of the full one.
     */
    fun addFilter(filter: FilterRule) {
        this.filters.addFilter(filter)
        if (filter is SentNotiFilter || filter is DetectVhFilter) {
            this.inlineFilters.addFilter(filter)
        }
    }

    /**
     * Blocks the calling thread while the work runs on MailThreadPool, and does so only when the
     * view model lists an inline attachment. A null info or thread loader means nothing is done.
     * The sync manager is closed even if its call throws. Any error, including a missing account
     * or folder from the !! checks, is logged and swallowed, so callers never see an exception.
     */
    fun downloadInline() {
        val isInline = info?.threadLoader?.attachments?.any { it.isInline } == true
        val serverId = info?.message?.let { util.MailUtils.getServerMessageId(it) } ?: "nil"
        Logger2.printLog(Log.DEBUG, "MailBodyData", "[mailBody] " + serverId + " hasInline=" + isInline)
        try {
            if (isInline)
                Single.create<Boolean> { emitter ->
                    // SyncManager.deleteMessage is the sync managers' "download all inline images of
                    // the message" step.
                    val account = AccountManager2.instance.getAccountById(message.accountId)!!
                    val folder = MailDao.instance.getFolder(context, message.folderId)!!
                    val syncManager = FeatureFlags.getSyncManager(context, account, null)
                    try {
                        syncManager.deleteMessage(context, folder, message)
                    } finally {
                        syncManager.close()
                    }
                    emitter.onSuccess(true)
                }
                        .subscribeOn(Schedulers.from(MailThreadPool.pool)).blockingGet()
            else false
        } catch (th: Throwable) {
            if (th is NotModifiedException) {
                Logger2.error("extension", "tryOrNull " + th.localizedMessage)
            } else {
                Logger2.error("extension", "tryOrNull", th)
            }
            null
        }
    }

    /**
     * Returns the body file's size in bytes, counted as 0 when no file is found, plus the summed
     * attachment sizes when includeAttach is true. For example, a 1200-byte file with attachments
     * of 300 and 500 gives 2000.
     */
    fun getSize(includeAttach: Boolean): Long {
        val file = findFile(getFilePaths(this.context, this.message))
        val fileSize = file?.length() ?: 0L
        var attachSize: Long = 0
        if (includeAttach) {
            val geAttachments = MessageDao.getInstance().getAttachments(this.context, this.message)
            val sizes = geAttachments.map { it.size }
            val sizeSum = if (sizes.isEmpty()) 0L else sizes.reduce { s, aLong -> s + aLong }
            attachSize = sizeSum
        }
        val totalSize = fileSize + attachSize
        Logger2.printLog(Log.DEBUG, "MailBodyData", "[mailBody] getSize includeattach " + includeAttach + " size=" + fileSize + " " + attachSize)
        return totalSize
    }
}
