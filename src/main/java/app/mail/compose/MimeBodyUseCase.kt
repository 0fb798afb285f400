/*
 * Assembles the outgoing SMTP MimeMessage for the draft held by WriteEntityHelper.
 * createMimeMessage first hands incomplete attachments of the source message to the attachment
 * handler and copies URI-backed draft files into the cache. It then builds inline parts from the
 * source message's completed inline attachments and regular parts from the draft's attach files.
 * These are nested with the ForwardBody HTML in a multipart shape chosen by which lists are empty.
 * The size is measured before From, recipients, subject and the collected headers are set, so
 * messageSize does not count them. buildFullText must run before forwardBody.headers is read,
 * because it fills that map.
 */
package app.mail.compose

import android.util.Log
import android.content.Context
import app.accounts.SendMailProgressReporter
import app.attachment.Attachment
import app.dao.MessageDao
import app.folder.AppUtils
import app.folder.FileUtil
import app.ui.LogHelper
import app.ui.Logger2
import app.ui.MailStringUtils
import app.ui.model.NotModifiedException
import app.util2.ViewUtils
import app.util3.MailUtils
import app.write.address.ByteCountingStream
import app.write.address.MailSendUtils
import attachment.AttachmentUriHelper
import javax.activation.DataHandler
import javax.activation.FileDataSource
import javax.mail.Message
import javax.mail.internet.InternetAddress
import javax.mail.internet.MimeBodyPart
import javax.mail.internet.MimeMessage
import javax.mail.internet.MimeMultipart
import javax.mail.internet.MimeUtility
import kotlin.jvm.internal.Ref
import mail.attachment.AttachUiType
import mail.attachment.AttachmentDataSource
import net.daum.android.mail.write.model.AttachmentItem
import unnamed.CommonUtils
import java.io.File
import java.io.FileOutputStream
import java.util.ArrayList
import java.util.Date

class MimeBodyUseCase(val entityUseCase: WriteEntityHelper) {
    /**
     * Set from the counter given to ByteCountingStream. A failed write is only logged, and
     * whatever the counter holds is still stored. The value keeps its old content when
     * createMimeMessage returns null or throws before measuring.
     */
    var messageSize: Long = 0
    /**
     * Its getBody fills the headers map that createMimeMessage copies onto the message at the end.
     */
    val forwardBody: ForwardBody = ForwardBody(this.entityUseCase)

    /**
     * Returns null only when no account is set. Throws IllegalArgumentException when more than one
     * command message id is present.
     */
    fun createMimeMessage(context: Context, callback: SendMailProgressReporter): MimeMessage? {
        val account = entityUseCase.account
        if (account == null) {
            return null
        }
        // Pre-pass on the source message. Its incomplete attachments go to the handler with flag
        // 1, so SendAttachmentsLambda also runs the sender's deleteMessage step on it.
        entityUseCase.getAttachMessage(context)?.also { message ->
            entityUseCase.account?.also { acc ->
                val messageDao = MessageDao.instance
                val arrayListAttachment = messageDao.getAttachments(context, message)
                // Only attachments that isAttachmentComplete reports as not complete are
                // collected.
                val targets = ArrayList<Attachment>()
                for (attachment in arrayListAttachment) {
                    if (!AppUtils.isAttachmentComplete(context, attachment)) {
                        targets.add(attachment)
                    }
                }
                callback.worker.notiManager.showNotification(2)
                val hookLambda = SendAttachmentsLambda(context, message, targets, 1)
                AttachmentHandler.useAttachmentHandler(context, acc, hookLambda)
                val arrayListAttachmentItem = this.entityUseCase.entity.attachFiles
                // Draft files whose path holds a content URI are copied into the cache, so later
                // steps that read fileItem.path see a plain file.
                for (fileItem in arrayListAttachmentItem.toList()) {
                    if (AttachmentUriHelper.containsUri(fileItem.path)) {
                        var tmpFile: File? = null
                        if (AttachmentUriHelper.containsUri(fileItem.path)) {
                            // The stream is closed in the finally block whether or not the copy
                            // succeeds.
                            val iStream = AttachmentUriHelper.getInputStream(context, fileItem.path, true)!!
                            val path = try {
                                // Copies go to attach_tmp under the cache directory, which is
                                // created on demand.
                                val s = AppUtils.getCacheDirectory().path + "/attach_tmp"
                                val dir = File(s)
                                if (!dir.exists()) {
                                    dir.mkdirs()
                                }
                                val fileName = fileItem.name
                                val tmpFile = File(s, fileName)
                                // An existing file with the same name is deleted first, so each
                                // copy starts from an empty file.
                                if (tmpFile.exists()) {
                                    tmpFile.delete()
                                }
                                tmpFile.createNewFile()
                                FileOutputStream(tmpFile).use { oStream -> FileUtil.copyStream(iStream, oStream) }
                                tmpFile.path
                            } catch (e: Exception) {
                                Logger2.error(null, "uriToTmpFile" + e.message, e)
                                null
                            } finally {
                                iStream.close()
                            }
                            // The new path is adopted only if the copied file exists.
                            if (path != null) {
                                val file = File(path)
                                tmpFile = if (file.exists()) {
                                    file
                                } else {
                                    null
                                }
                            }
                        }
                        if (tmpFile != null) {
                            Logger2.printLog(
                                Log.VERBOSE,
                                "MimeBodyUseCase",
                                ViewUtils.concat4("[sender/smtp] convertCachedStreamToTempFile=", fileItem.path, " to ", tmpFile.path)
                            )
                            fileItem.path = tmpFile.path
                        }
                    }
                }
            }
        }
        val mimeMessage = MimeMessage(MailSendUtils.createSmtpTransport(account, true))
        // This check runs after the pre-pass, so attachment handling may already have happened
        // when it throws.
        if (entityUseCase.commandMessageIdList.size > 1) {
            throw IllegalArgumentException("not support mass forwarding ${entityUseCase.commandMessageIdList.size}")
        }
        // Inline parts come only from attachments of the source message, not from the draft's
        // attach files.
        val attachMessage = entityUseCase.getAttachMessage(context)
        val inlineBodyParts = if (attachMessage == null) {
            emptyList<MimeBodyPart>()
        } else {
            val arrayListAttachment = MessageDao.instance.getAttachments(context, attachMessage)
            val result = ArrayList<MimeBodyPart>()
            for (attachment in arrayListAttachment) {
                // An attachment becomes an inline part only if it is flagged inline, is complete,
                // and its attach dir file is readable. Any other attachment is dropped without
                // logging.
                val inlineBodyPart = if (attachment.isInline && AppUtils.isAttachmentComplete(context, attachment)) {
                    val attachDir = attachment.getAttachDir(context)
                    val attachFile = File(attachDir)
                    if (!attachFile.canRead()) {
                        null
                    } else {
                        Logger2.printLog(
                            Log.VERBOSE, "MimeBodyUseCase", "[sender/smtp] make inline-attachment part"
                        )
                        val inlineBodyPart = MimeBodyPart()
                        val fileDataSource = FileDataSource(attachFile)
                        inlineBodyPart.setDataHandler(DataHandler(fileDataSource))
                        // The content id is wrapped in angle brackets so that cid: references in
                        // the quoted HTML can match it. For example, abc becomes <abc>.
                        inlineBodyPart.setHeader("Content-ID", "<" + attachment.contentId + ">")
                        inlineBodyPart.setHeader("Content-Type", attachment.contentType)
                        var fileName: String? = try {
                            // The file name is RFC 2047 B-encoded in UTF-8. If encoding fails, the
                            // raw filename is used.
                            MimeUtility.encodeText(attachment.filename, "utf-8", "B")
                        } catch (e: Throwable) {
                            if (e is NotModifiedException) {
                                LogHelper.logWithPrefix("tryOrNull ", e.localizedMessage, "extension")
                            } else {
                                Logger2.error("extension", "tryOrNull", e)
                            }
                            null
                        }
                        if (fileName == null) {
                            fileName = attachment.filename
                        }
                        inlineBodyPart.setFileName(fileName)
                        inlineBodyPart.setDisposition("inline")
                        inlineBodyPart
                    }
                } else {
                    null
                }
                if (inlineBodyPart != null) {
                    result.add(inlineBodyPart)
                }
            }
            result
        }
        val attachAccount = entityUseCase.account
        val attachParts = if (attachAccount == null) {
            emptyList<MimeBodyPart>()
        } else {
            val attachFiles = entityUseCase.entity.attachFiles
            val filteredItems = ArrayList<AttachmentItem>()
            val temp = attachFiles.toList()
            for (item in temp) {
                // Items of type ATTACH_UI_TYPE_FORWARD_EML are left out and produce no part in
                // this method.
                if (item.type != AttachUiType.ATTACH_UI_TYPE_FORWARD_EML) {
                    filteredItems.add(item)
                }
            }
            val result = ArrayList<MimeBodyPart>()
            for (item in filteredItems) {
                val attachBodyPart = when (item.type) {
                    // A forward item first resolves its forwarded message from the item path, and
                    // an unresolvable path yields no part. The message's incomplete attachments go
                    // to the handler with flag 0, so only attachItemsToMessage runs.
                    AttachUiType.ATTACH_UI_TYPE_FORWARD -> {
                        val attachMsgItem = mail.attachment.AttachmentItemCreator.parseAttachmentUri(context, item.path)
                        if (attachMsgItem == null) {
                            null
                        } else {
                            val forwardedMessage = attachMsgItem.first
                            val attachments = MessageDao.instance.getAttachments(context, forwardedMessage)
                            val targets = ArrayList<Attachment>()
                            for (attachment in attachments) {
                                if (!AppUtils.isAttachmentComplete(context, attachment)) {
                                    targets.add(attachment)
                                }
                            }
                            val hookLambda = SendAttachmentsLambda(context, forwardedMessage, targets, 0)
                            AttachmentHandler.useAttachmentHandler(context, attachAccount, hookLambda)
                            Logger2.printLog(Log.VERBOSE, "MimeBodyUseCase", "[sender/smtp] make attachment part")
                            val attachBodyPart = MimeBodyPart()
                            var itemName = item.name
                            val attachmentDataSource = AttachmentDataSource(itemName, item)
                            attachBodyPart.setDataHandler(DataHandler(attachmentDataSource))
                            // The content type comes from the data source through DataHandler. A
                            // null falls back to application/octet-stream.
                            val contentType = attachBodyPart.dataHandler.contentType ?: "application/octet-stream"
                            attachBodyPart.setHeader("Content-Type", contentType)
                            // Both branches fix the transfer encoding to base64 for every regular
                            // attachment.
                            attachBodyPart.setHeader("Content-Transfer-Encoding", "base64")
                            val filename = try {
                                // The name is NFC-normalized before encoding. For example, an e
                                // followed by a combining accent is sent as the single composed
                                // character.
                                MimeUtility.encodeText(MailStringUtils.normalizeNfc(itemName), "utf-8", "B")
                            } catch (e: Throwable) {
                                if (e is NotModifiedException) {
                                    LogHelper.logWithPrefix("tryOrNull ", e.localizedMessage, "extension")
                                } else {
                                    Logger2.error("extension", "tryOrNull", e)
                                }
                                null
                            } ?: itemName
                            attachBodyPart.setFileName(filename)
                            attachBodyPart.setDisposition("attachment")
                            attachBodyPart
                        }
                    }
                    else -> {
                        Logger2.printLog(Log.VERBOSE, "MimeBodyUseCase", "[sender/smtp] make attachment part")
                        val attachBodyPart = MimeBodyPart()
                        var itemName = item.name
                        val attachmentDataSource = AttachmentDataSource(itemName, item)
                        attachBodyPart.setDataHandler(DataHandler(attachmentDataSource))
                        val contentType = attachBodyPart.dataHandler.contentType ?: "application/octet-stream"
                        attachBodyPart.setHeader("Content-Type", contentType)
                        attachBodyPart.setHeader("Content-Transfer-Encoding", "base64")
                        val filename = try {
                            MimeUtility.encodeText(MailStringUtils.normalizeNfc(itemName), "utf-8", "B")
                        } catch (e: Throwable) {
                            if (e is NotModifiedException) {
                                LogHelper.logWithPrefix("tryOrNull ", e.localizedMessage, "extension")
                            } else {
                                Logger2.error("extension", "tryOrNull", e)
                            }
                            null
                        } ?: itemName
                        attachBodyPart.setFileName(filename)
                        attachBodyPart.setDisposition("attachment")
                        attachBodyPart
                    }
                }
                if (attachBodyPart != null) {
                    result.add(attachBodyPart)
                }
            }
            result
        }

        val mainPart = MimeBodyPart()
        // This call also fills forwardBody.headers, which are applied near the end.
        mainPart.setText(forwardBody.buildFullText(context), "UTF-8", "html")
        // 1: inline parts and attachments, 2: inline parts only, 3: attachments only, 4: body only
        val composeType = when {
            inlineBodyParts.isEmpty() -> {
                when {
                    attachParts.isEmpty() -> 4
                    else -> 3
                }
            }
            attachParts.isEmpty() -> 2
            else -> 1
        }
        Logger2.printLog(Log.INFO, "MimeBodyUseCase", "[sender/smtp] composeType=$composeType")
        when (composeType - 1) {
            // A related part (the body first, then the inline images) goes first inside mixed,
            // followed by the files. This keeps the images tied to the body while the files appear
            // as separate attachments.
            0 -> {
                val topMultipart = MimeMultipart("mixed")
                val bodyPart = MimeBodyPart()
                val nestedMultipart = MimeMultipart("related")
                nestedMultipart.addBodyPart(mainPart, 0)
                inlineBodyParts.forEach { nestedMultipart.addBodyPart(it) }
                bodyPart.setContent(nestedMultipart)
                topMultipart.addBodyPart(bodyPart, 0)
                attachParts.forEach { topMultipart.addBodyPart(it) }
                mimeMessage.setContent(topMultipart)
            }
            // With no files, the related part is the whole content and the body stays at index 0.
            1 -> {
                val nestedMultipart = MimeMultipart("related")
                nestedMultipart.addBodyPart(mainPart, 0)
                inlineBodyParts.forEach { nestedMultipart.addBodyPart(it) }
                mimeMessage.setContent(nestedMultipart)
            }
            // With no inline images, the body and the files sit side by side in one mixed part.
            2 -> {
                val topMultipart = MimeMultipart("mixed")
                topMultipart.addBodyPart(mainPart, 0)
                attachParts.forEach { topMultipart.addBodyPart(it) }
                mimeMessage.setContent(topMultipart)
            }
            // The body alone is sent as a single text/html part. getBody runs again here and
            // rewrites the same headers.
            3 -> {
                mimeMessage.setText(forwardBody.buildFullText(context), "UTF-8", "html")
            }
        }
        // The size is measured by writing the whole message, attachment data included. A failure
        // is logged and does not stop the message from being returned.
        val stream = Ref.LongRef()
        try {
            val oStream = ByteCountingStream(stream)
            mimeMessage.writeTo(oStream)
            oStream.close()
        } catch (e: Throwable) {
            Logger2.error("SendUtils", "getMessageSize", e)
        }

        // The header map is ForwardBody's live map, so it holds whatever the latest getBody call
        // left.
        val s = Pair(stream.element, forwardBody.headers)
        val (size, headerMap) = s
        entityUseCase.entity.let { entity ->
            val fromStr = entity.from
            // Only the first parsed From address is used.
            mimeMessage.setFrom(MailSendUtils.parseAddresses(fromStr)?.get(0))
            val toStr = entity.to
            mimeMessage.addRecipients(Message.RecipientType.TO, MailSendUtils.parseAddresses(toStr))
            val ccStr = entity.cc
            mimeMessage.addRecipients(Message.RecipientType.CC, MailSendUtils.parseAddresses(ccStr))
            val bccStr = entity.bcc
            mimeMessage.addRecipients(Message.RecipientType.BCC, MailSendUtils.parseAddresses(bccStr))
            mimeMessage.subject = (entity.subject ?: "")
            // The sent date is the time of composition, not the source message's date.
            mimeMessage.sentDate = Date()
            // Reply-To is always the account's own email and name, whatever the draft's From
            // holds.
            mimeMessage.setReplyTo(arrayOf(InternetAddress(account.email, account.name)))
        }
        // setHeader replaces any existing header of the same name. An empty In-reply-to is still
        // set, with an empty value.
        for ((key, value) in headerMap) {
            Logger2.printLog(Log.DEBUG, "MimeBodyUseCase", CommonUtils.concatFive("[sender/smtp] header=[", key, ":", value, "]"))
            mimeMessage.setHeader(key, value)
        }
        Logger2.printLog(Log.INFO, "MimeBodyUseCase", "[sender/smtp] compose messageSize=$size")
        messageSize = size
        return mimeMessage
    }
}
