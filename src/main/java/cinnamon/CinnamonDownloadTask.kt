/*
 * Downloads one message's full body through CinnamonMailApi and stores it on the device. call
 * takes a write lock shared by all tasks for the same account and mail id, and runs a TaskHandler
 * built on this task inside it. saveBody fetches the mail and joins the body with HTML for
 * attached mails. It then builds attachment records and, when the server lists no inline items,
 * rebuilds them from body image links. Last, it writes the body encrypted and commits the message
 * and attachment rows in one database transaction.
 */
package cinnamon

import android.util.Log
import android.content.ContentValues
import android.content.Context
import app.attachment.Attachment
import app.dao.MessageDao
import app.dispatch.TaskHandler
import app.filter2.CipherWriter
import app.folder.AppUtils
import app.folder.FileUtil
import app.folder.RxHelper
import app.ui.Logger2
import app.ui.MessageUtils
import app.ui.model.NotModifiedException
import cinnamon.api.CinnamonMailApi
import download.ForwardingDownloadListener
import java.io.File
import java.util.concurrent.Callable
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import java.util.concurrent.locks.ReentrantReadWriteLock
import javax.crypto.Cipher
import mail.sync3.AbstractSyncManager
import net.daum.android.mail.command.cinnamon.model.mail.CinnamonAttachment
import net.daum.android.mail.command.cinnamon.model.mail.CinnamonInlineInfo
import net.daum.android.mail.command.cinnamon.model.mail.CinnamonMessageHeaderItem
import net.daum.android.mail.legacy.model.Account
import net.daum.android.mail.legacy.model.SMessage
import app.download.AttachmentDownloader
import unnamed.AttachedMailContent
import app.ui.LogHelper
import io.reactivex.Single

internal class CinnamonDownloadTask(val context: Context, val cipher: Cipher?, val message: SMessage) : Callable<SMessage> {
    override fun call(): SMessage {
        val key = "${message.accountId}_${message.mailId}"
        val writeAction = TaskHandler(this, 26)
        // One lock per message, created atomically
        AbstractSyncManager.lockMap.putIfAbsent(key, ReentrantReadWriteLock())
        // Because putIfAbsent keeps whichever lock was stored first, tasks with the same key
        // always share one lock and run their work one at a time; the result is cast to SMessage.
        return util.MailUtils.withWriteLock(AbstractSyncManager.lockMap[key], app.ui.Provider { writeAction.call() }) as SMessage
    }

    /**
     * Builds plain attachment records with positions counted from startIndex, e.g. startIndex 2
     * and three items give positions 2, 3 and 4; the id is -1L and the content id stays empty.
     */
    fun buildAttachments(startIndex: Int, attachments: List<CinnamonAttachment>) = attachments.mapIndexed { i, a ->
        Attachment(-1L,
            account.id,
            message.id,
            startIndex + i,
            attachBaseDir,
            a.name,
            a.mimeType,
            "attachment",
            "",
            a.aid,
            a.size,
            false)
    }

    /**
     * Property initializers run during construction, so a message whose account id has no account
     * throws here when the task is created, not when it runs.
     */
    val account: Account = app.mail.util.MailUtils.getAccountManager().getAccountById(message.accountId)!!
    val baseDir = MessageUtils.getInternalMailDataDir(context, message.accountId)
    val attachBaseDir = MessageUtils.getExternalMailDataDir(message.accountId)


    fun saveBody(message: SMessage) {
        val mailId = message.mailId!!
        val headers = CinnamonMessageHeaderItem.getSupportHeaders()
        val mail = CinnamonMailApi.getMail(account, mailId, headers) ?: return
        val attachedMails = mail.attachedMails
        val parsedContent = AttachedMailContent(attachedMails)
        parsedContent.header = parsedContent.buildAttachedMailsHtml(attachedMails)

        app.util.MailUtils.updateMessageFromCinnamon(message, mail)

        //2mb for max body and attached mails
        var content = mail.contents + parsedContent.header
        // The limit counts characters, not bytes: a 3,000,000-character body keeps its first
        // 2,097,152 characters, and the attached-mail HTML at the end may be cut off.
        if (content.length > 1024 * 1024 * 2) {
            content = content.substring(0, 1024 * 1024 * 2)
        }
        // Holds the body so the inline rebuild below can swap in the rewritten HTML; later steps
        // read the current value through get().
        val actualContent = AtomicReference(content)
        message.size = mail.size + parsedContent.totalSize
        // The preview is taken from the body before any inline links are rewritten to cid
        // references.
        message.setPreviewTextLong(MessageUtils.cleanHtmlBody(actualContent.get()))
        val attachments = arrayListOf<Attachment>().apply {
            addAll(buildAttachments(0, mail.attachments))
            // Inside apply, size is the count already added, so attached-mail attachments continue
            // right after the mail's own, e.g. with 2 own attachments these start at position 2.
            addAll(buildAttachments(size, parsedContent.attachments.filterIsInstance<CinnamonAttachment>()))
        }

        // inline 항목은 별도로 처리된다.
        val inlineAttachments = mail.inlineAttachments.ifEmpty {
            // Reached only when the server listed no inline items; if the body has no mail image
            // links, the empty server list is kept.
            val content = actualContent.get()
            if (content.contains("daum.net/v2/mails/") || content.contains("kakao.com/v2/mails/")) {
                Logger2.printLog(Log.WARN, "CinnamonDownloadTask", "[inline] insufficient inline info, render body-content")
                // 본문의 이미지 링크로 inline 항목을 다시 만든다.
                val document = org.jsoup.Jsoup.parse(actualContent.get())
                val urlInfos = document.getElementsByTag("img").toList()
                    .filter {
                        val url = it.attr("src")
                        (url.contains("daum.net/v2/mails/") || url.contains("kakao.com/v2/mails/")) // daum.net, kakao.com 메일 이미지만 처리
                                && !(url.contains("/v2/mails/") && url.contains("attachments/undefined/")) // attachments/undefined/ 링크는 처리 없이 pass
                    }
                    .mapNotNull { element ->
                        try {
                            // A src that CinnamonInlineInfo.parse rejects is logged, and its img
                            // tag is skipped with its link left as it is.
                            Pair(element, CinnamonInlineInfo.parse(element.attr("src")))
                        } catch (e: Throwable) {
                            if (e is NotModifiedException) {
                                LogHelper.logWithPrefix("tryOrNull ", e.localizedMessage, "extension")
                            } else {
                                Logger2.error("extension", "tryOrNull", e)
                            }
                            null
                        }
                    }
                    .filter {
                        val info = it.second
                        // An item also needs a real aid, cid, mime type and size, since all four
                        // are copied into the inline Attachment and the cid becomes the new src.
                        val invalid = info.aid.isEmpty() || info.cid.isEmpty() || info.mimeType.isEmpty() || info.size == -1L
                        if (invalid) {
                            Logger2.printLog(Log.WARN, "CinnamonInlineUrlInfo", "[inline] inline info is invalid: $info")
                        }
                        !invalid
                    }


                // link가 invalid하면 일단 여기서 걸러진다.
                val checkValid = urlInfos.map {
                    val headUrl = it.second
                    val element = it.first
                    val linkValid = try {
                        // Each check blocks this thread for up to one minute on the mail pool
                        // scheduler, and links are checked one after another; a timeout, an error
                        // or a null result counts as invalid.
                        Single.fromCallable { CinnamonMailApi.isInlineValid(account, headUrl) }
                            .compose(RxHelper.fromMailPoolScheduler())
                            .timeout(1L, TimeUnit.MINUTES)
                            .blockingGet() as Boolean?
                    } catch (e: Throwable) {
                        if (e is NotModifiedException) {
                            LogHelper.logWithPrefix("tryOrNull ", e.localizedMessage, "extension")
                        } else {
                            Logger2.error("extension", "tryOrNull", e)
                        }
                        null
                    } == true
                    if (linkValid) {
                        // 이미지 URL을 cid로 바꾼다.
                        element.attr("src", "cid:${headUrl.cid}")
                        Logger2.printLog(Log.DEBUG, "CinnamonInlineUrlInfo", "[inline] link is replaced ${headUrl.inlinePath} to cid:${headUrl.cid}")
                        headUrl
                    } else {
                        Logger2.printLog(Log.WARN, "CinnamonInlineUrlInfo", "[inline] link is invalid: ${headUrl.name} $headUrl")
                        null
                    }
                }.filterNotNull()
                // The document is serialized back only when some link was rewritten, so a body
                // whose links all failed keeps its original markup.
                if (checkValid.isNotEmpty()) {
                    // 이미지 URL을 cid로 바뀐 상태로 본문 컨텐츠를 업데이트 해준다.
                    actualContent.set(document.outerHtml())
                }

                checkValid
            } else mail.inlineAttachments
        }
        // Inline items are numbered after every regular attachment, e.g. with 3 attachments they
        // take positions 3, 4 and so on, and they carry type inline with their cid.
        val inlineItems = inlineAttachments.mapIndexed { i, info ->
            Attachment(-1L,
                account.id,
                this.message.id,
                attachments.size + i,
                attachBaseDir,
                info.name,
                info.mimeType,
                "inline",
                info.cid,
                info.aid,
                info.size,
                false)
        }
        inlineItems.forEach {
            // Inline images that are not yet complete on disk are queued for a silent download;
            // complete ones are skipped.
            if (AppUtils.isAttachmentComplete(context, it).not()) {
                AttachmentDownloader.getInstance().silentDownloadAttachment(it, ForwardingDownloadListener(null))
            }
        }
        attachments.addAll(inlineItems)
        // Counts only records flagged isAttachment, but never reports 0 when the mail says it has
        // attachments, e.g. when no record is flagged the count is still 1.
        message.attachmentCount = if (mail.hasAttachment()) Math.max(attachments.filter { it.isAttachment }.size, 1) else 0
        val dao = MessageDao.getInstance()
        // The old body and downloaded attachment files are deleted before the new body is written.
        dao.getStorageSize(context, message)

        // Body is written encrypted as "message" under baseDir/subPath
        val subPath = message.downloadFilePrefix
        // An empty body is written as a single space, so the writer always receives non-empty
        // text.
        val finalBody = actualContent.get().ifEmpty { " " }
        Logger2.printLog(Log.DEBUG, "MailBodyData", "[mailBody] saveBody ==> baseDir:$baseDir subPath:$subPath filename:message")
        val written = AtomicBoolean(false)
        // The write is retried until the writer has set the written flag.
        AppUtils.runWithRetry(CipherWriter(finalBody, baseDir, subPath, cipher, written)) { written.get() }
        message.setFullDownloaded(true)
        message.setDownloaded(true)

        // Stale filtered bodies are removed
        val dataDir = MessageUtils.getInternalMailDataDir(context, message.accountId)
        val rowIdPath = dataDir + File.separator + message.downloadFilePrefixWithRowId
        val prefixPath = dataDir + File.separator + message.downloadFilePrefix
        // Filtered copies are removed under both the row-id prefix and the plain prefix, so
        // neither can outlive the new body.
        FileUtil.deleteRecursively(File(rowIdPath + "filtered.gz.enc"), true)
        FileUtil.deleteRecursively(File(prefixPath + "filtered.gz.enc"), true)

        val db = dao.getWritableDatabase(context)
        // Deleting big attachments, updating the row and saving the attachments commit together;
        // if any step throws, endTransaction runs without setTransactionSuccessful and all three
        // are rolled back.
        db.beginTransaction()
        try {
            dao.deleteBigAttachments(message.id, db)
            dao.updateMessageById(db, message.id, MessageDao.toContentValues(message))
            dao.saveAttachments(db, message, attachments)
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    companion object {
        /**
         * Marks a message as downloaded without touching its body, writing only the downloaded and
         * mail_status columns; updateMask sets the mask before it is read back.
         */
        @JvmStatic
        fun markDownloaded(context: Context, sMessage: SMessage) {
            sMessage.setDownloaded(true)
            sMessage.updateMask(true, 2147483648L)
            MessageDao.getInstance().run {
                val db = getWritableDatabase(context)
                updateMessageById(db, sMessage.id, ContentValues().apply {
                    put("downloaded", sMessage.isDownloaded)
                    put("mail_status", sMessage.mailStatusMask)
                })
            }
        }
    }
}
