/*
 * Turns a parsed MIME message into one HTML string and an attachment list by recursive descent.
 * renderMessage dispatches on a part's content to the multipart, nested-message, string, stream
 * and attachment renderers, which append to `html` or register Attachments. Multipart bodies split
 * by subtype: alternative picks one branch, related renders the first part and treats the rest as
 * inline, report adds a bounce summary, and others render part by part. Nothing resets `html` or
 * the lists, so state only grows. createSource opens the EML stream for `uri`.
 */
package app.eml

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import android.util.Log
import app.attachment.Attachment
import app.ui.model.NotModifiedException
import net.daum.android.mail.legacy.exception.MailWrappedException
import app.folder.AppUtils.Companion.getCacheDirectory
import app.folder.MailTextUtils.isSameIgnoreCase
import net.daum.mail.util.MimeStringUtils
import net.daum.mail.util.MimeUtils
import javax.mail.internet.InternetAddress
import javax.mail.internet.ContentType
import app.ui.Logger2
import app.ui.FileUtils.uriToPath
import app.view.animation.deleteIfExists
import com.sun.mail.imap.IMAPInputStream
import com.sun.mail.imap.IMAPNestedMessage
import com.sun.mail.util.BASE64DecoderStream
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.util.Locale
import java.util.Properties
import javax.mail.Message
import javax.mail.Part
import javax.mail.internet.MimeMessage
import javax.mail.internet.MimeMultipart
import net.daum.android.mail.MailApplication
import net.daum.android.mail.legacy.exception.NoMessageException
import net.daum.android.mail.legacy.model.FileAttachInfo
import io.reactivex.Single

class EmlRenderer(val uri: Uri?) {
    /**
     * Non-null is asserted, so construction fails if the application has no context.
     */
    val context: Context = MailApplication.getInstance().applicationContext!! // Get application context

    /**
     * A copy of all system properties, then overrides that make parsing tolerant of unknown
     * encodings, bad base64 and loose parameters, and turn on charset detection.
     */
    val mailProperties: Properties = Properties().apply {
        val global = System.getProperties()
        for (key in global.keys) {
            put(key, global[key])
        }
        put("mail.host", "stmp.provider.example")
        put("mail.transport.protocol", "smtp")
        put("mail.mime.ignoreunknownencoding", true)
        put("mail.mime.base64.ignoreerrors", true)
        put("mail.mime.parameters.strict", false)
        put("mail.mime.detectcharset", true)
    }

    /**
     * Each Attachment's first constructor argument is its index here at creation time;
     * attachmentParts keeps the same insertion order.
     */
    val attachments = ArrayList<Attachment>()
    val attachmentParts = LinkedHashMap<Attachment, Part>()
    var html = ""

    /**
     * The part's own disposition wins; defaultDisposition applies only when it has none. Inline
     * parts with a non-empty content id are also copied into attachTmpDir under that id. Any copy
     * error is logged and the part is still registered.
     */
    fun renderAttachment(defaultDisposition: String, part: Part) {
        try {
            // Content is fetched only for the verbose log; an IOException is printed and work
            // continues.
            val content = part.getContent()
            Logger2.printLog(Log.VERBOSE, "EMLRenderer", "renderAttachment defaultDisposition:$defaultDisposition part:$part content:$content")
        } catch (e: IOException) {
            e.printStackTrace()
        }

        // Case-sensitive: a disposition of "INLINE" yields false, so the part is registered as an
        // attachment.
        val dispositionObj = "inline" == (part.getDisposition() ?: defaultDisposition)
        val attachment: Attachment
        if (dispositionObj) {
            val contentId = MimeUtils.getContentId(part)
            if (contentId?.isNotEmpty() == true) {
                // Copy the inline part into the temp directory so it can be shown by its content id.
                try {
                    part.getInputStream().use { fis ->
                        val tmpAttachFile = File(attachTmpDir, contentId)
                        // A content id such as "../x" or "a/b" resolves outside attachTmpDir's top
                        // level, so the copy is skipped; return@use leaves only the use block and
                        // the attachment is still added.
                        if (!isDirectChild(attachTmpDir, tmpAttachFile)) {
                            return@use
                        }

                        // Any existing file of that name is removed and recreated empty, so the
                        // copy replaces earlier content.
                        if (tmpAttachFile.deleteIfExists()) {
                            File(tmpAttachFile.absolutePath).createNewFile()
                        }

                        tmpAttachFile.outputStream().use { out ->
                            fis.copyTo(out)
                        }
                    }
                } catch (e: Throwable) {
                    if (e is NotModifiedException) {
                        Logger2.debug("extension", "tryOrNull " + e.localizedMessage)
                    } else {
                        Logger2.error("extension", "tryOrNull", e)
                    }
                }
            }
            // The index is the current list size, so indices run 0, 1, 2 in discovery order.
            attachment = Attachment(attachments.size, "inline", part)
        } else {
            attachment = Attachment(attachments.size, "attachment", part)
        }

        attachments.add(attachment)
        attachmentParts.put(attachment, part)
    }

    /**
     * True only when the canonical path sits directly in dir: attach_tmp/abc passes,
     * attach_tmp/a/b and attach_tmp itself fail. Canonicalisation resolves "..".
     */
    private fun isDirectChild(dir: File, file: File): Boolean {
        val base = dir.canonicalFile
        val target = file.canonicalFile
        return target.parentFile == base && target != base
    }

    /**
     * Image parts with a content id add an <img> whose source is cid:<id>, the form
     * CidImageRewriter rewrites. The part is then always registered, defaulting to inline, even if
     * building the tag failed.
     */
    fun renderInlineAttachment(part: Part) {
        try {
            Logger2.debug("EMLRenderer", "renderInlineAttachment message:" + part.getContentType())

            if ("image".equals(ContentType(part.getContentType()).primaryType, ignoreCase = true)) {
                val contentId = MimeUtils.getContentId(part)
                if (contentId?.isEmpty() == false) {
                    val cid = MimeUtils.getContentId(part)
                    val url: String?
                    if (cid != null && cid.length > 0) {
                        url = "cid:$cid"
                    } else {
                        url = null
                    }
                    if (url != null) {
                        html += "<img src=\"" + url + "\">"
                    }
                }
            }
        } catch (e: Throwable) {
            Logger2.error("extension", "tryIgnore", e)
        }

        renderAttachment("inline", part)
    }

    /**
     * A null stream adds nothing; otherwise the whole stream is read, converted from plain text to
     * HTML and closed.
     */
    fun renderInputStream(inputStream: InputStream?) {
        Logger2.debug("EMLRenderer", "renderInputStream")
        if (inputStream != null) {
            inputStream.use {
                html += MimeStringUtils.plainToHtml(MimeStringUtils.getStringFromInputStream(it))
            }
        }
    }

    /**
     * Parts marked attachment, in any case, are registered without reading content. Otherwise the
     * decoded content's type picks the renderer, and unlisted types become attachments. Every
     * Exception is rethrown wrapped in MailWrappedException.
     */
    fun renderMessage(message: Part) {
        Logger2.printLog(Log.VERBOSE, "EMLRenderer", "renderMessage message:" + message)
        try {
            if (isSameIgnoreCase("attachment", message.getDisposition())) {
                renderAttachment("attachment", message)
                return
            }

            val messageObj = message.content
            if (messageObj is MimeMultipart) {
                renderMultipart(messageObj)
            } else if (messageObj is IMAPNestedMessage) {
                renderNestedMessage(messageObj)
            } else if (messageObj is MimeMessage) {
                renderNestedMessage(messageObj)
            } else if (messageObj is String) {
                renderString(messageObj, message)
            } else if (messageObj is BASE64DecoderStream) {
                renderInlineAttachment(message)
            } else if (messageObj is IMAPInputStream || messageObj is javax.mail.util.SharedByteArrayInputStream) {
                renderInputStream(messageObj as InputStream)
            } else {
                renderAttachment("attachment", message)
            }
        } catch (e: Exception) {
                throw MailWrappedException(e)
        }
    }

    /**
     * An unparseable content type is logged and leaves contentType null, which falls to the mixed
     * branch.
     */
    fun renderMultipart(body: MimeMultipart) {
        var contentType: ContentType? = null
        try {
            contentType = ContentType(body.getContentType())
            Logger2.printLog(Log.VERBOSE, "EMLRenderer", "renderMultipart $contentType")
        } catch (e: Throwable) {
            if (e is NotModifiedException) {
                Logger2.debug("extension", "tryOrNull " + e.localizedMessage)
            } else {
                Logger2.error("extension", "tryOrNull", e)
            }
            contentType = null
        }

        when (contentType?.subType?.lowercase(Locale.ROOT)) {
            "alternative" -> {
                Logger2.printLog(Log.VERBOSE, "EMLRenderer", "renderMultipartAlternative")
                var desired: Part? = null

                // Keeps the last plain, html or multipart part, stopping at the first html one:
                // text/plain, text/html, image/png picks text/html; text/plain, image/png picks
                // text/plain.
                for (i in 0 until body.getCount()) {
                    val part: Part = body.getBodyPart(i)
                    val smimeBodyPart = ContentType(part.getContentType())

                    when (smimeBodyPart.subType?.lowercase(Locale.ROOT)) {
                        "plain", "html" -> desired = part
                        else -> if (isSameIgnoreCase("multipart", smimeBodyPart.primaryType)) desired = part
                    }

                    if (desired != null && isSameIgnoreCase("html", smimeBodyPart.subType)) {
                        break
                    }
                }
                // If no part qualifies, this alternative renders nothing.
                desired?.let {
                    renderMessage(it)
                }
            }
            "related" -> {
                Logger2.printLog(Log.VERBOSE, "EMLRenderer", "renderMultipartRelated")
                val count = body.getCount()
                if (count == 0) {
                    return
                }

                // The first part is the body; the rest are registered as inline attachments.
                val mainPart = body.getBodyPart(0)
                renderMessage(mainPart)
                for (i in 1 until count) {
                    val part = body.getBodyPart(i)
                    renderAttachment("inline", part)
                }
            }
            "report" -> {
                Logger2.printLog(Log.VERBOSE, "EMLRenderer", "renderMultipartReport")
                // Bodies MimeUtils does not recognise as a delivery report render like mixed.
                if (!MimeUtils.isMultipartReport(body)) {
                    renderMultipartMixed(body)
                    return
                }


                // Opens the report wrapper with a fixed heading; its two divs close after parts 0
                // and 1 below.
                html += "<div class='dm__report_wrap'>" +
                        "<h2 class='dm__report_title'>" + "메일 전송이 정상적으로 이루어지지 못하였습니다." + "</h2>\n"

                try {
                    // Part 1 is read as a header-style status block; Final-Recipient, Status and
                    // Arrival-Date must all be present, else the throw below leads to the generic
                    // message.
                    val bodyPart = body.getBodyPart(1)
                    val status = MimeStringUtils.getStringFromInputStream(bodyPart.getContent() as InputStream)
                    val statusMap = MimeUtils.makeHeadersMapFromBody(status)
                    val recipient = statusMap["Final-Recipient"]
                    val reason = statusMap["Status"]
                    val date = statusMap["Arrival-Date"]

                    if (date == null || recipient == null || reason == null) {
                        throw Exception("No status data")
                    }


                    html += "<p class='dm__report_msg'>" + "회원님께서 " + date + " 에 " + recipient + " 으로 발송하신 메일이 되돌아 왔습니다." + "</p>\n" + "<dl>" +
                            "<dt class='dm__report_sub_title'>" + "반송된 이유" + "</dt>\n" + "<dd class='dm__report_sub_msg'>" + MimeUtils.getMessageReportReason(reason) + "</dd>\n" + "<dt class='dm__report_sub_title'>" + "이렇게 해보세요." + "</dt>\n" + "<dd class='dm__report_sub_msg'>" + MimeUtils.getMessageReportHelpMessage(reason) + "</dd>" + "</dl>\n"
                } catch (e: Exception) {
                    // Any failure reading the status, including a missing field, gives a generic
                    // bounce sentence.
                    html += "<p class='dm__report_msg'>" + "회원님께서 발송하신 메일이 되돌아 왔습니다." + "</p>\n"
                }

                html += "<div class='dm__report_org'>"
                // Parts 0 and 1 go inside the wrapper and part 2 after it, so the report expects
                // at least three parts.
                renderMessage(body.getBodyPart(0))
                renderMessage(body.getBodyPart(1))
                html += "</div>" + "</div>"
                renderMessage(body.getBodyPart(2))
            }
            else -> {
                renderMultipartMixed(body)
            }
        }
    }

    /**
     * Renders each part in order; zero parts add nothing.
     */
    fun renderMultipartMixed(multipart: MimeMultipart) {
        val count = multipart.getCount()
        Logger2.debug("EMLRenderer", "renderMultipartMixed size=" + count)

        var i = 0
        while (true) {
            if (i >= count) {
                return
            }
            val part = multipart.getBodyPart(i)
            renderMessage(part)
            i++
        }
    }

    /**
     * Writes a header block with From, To, CC and BCC only when present and non-empty, the sent
     * date or " - ", and the HTML-escaped subject, then the body via renderMessage, then registers
     * the message as an inline attachment.
     */
    fun renderNestedMessage(nest: MimeMessage) {
        val text: String

        text = "renderNestedMessage"
        val string = text
        Logger2.debug("EMLRenderer", string)

        html += "<div class='dm__nested'>" + "<div class='dm__nested_header'>" + "--------- Original Message ---------<br>\n"

        nest.getFrom()?.let {
            if (it.size > 0) {
                html += "<b>From</b>: " + MimeStringUtils.addressesToUnicodeString(nest.getFrom() as Array<InternetAddress>) + "<br>\n"
            }
        }

        nest.getRecipients(Message.RecipientType.TO)?.let {
            if (it.size > 0) {
                html += "<b>To</b>: " + MimeStringUtils.addressesToUnicodeString(nest.getRecipients(Message.RecipientType.TO) as Array<InternetAddress>) + "<br>\n"
            }
        }
        nest.getRecipients(Message.RecipientType.CC)?.let {
            if (it.size > 0) {
                html += "<b>CC</b>: " + MimeStringUtils.addressesToUnicodeString(nest.getRecipients(Message.RecipientType.CC) as Array<InternetAddress>) + "<br>\n"
            }
        }
        nest.getRecipients(Message.RecipientType.BCC)?.let {
            if (it.size > 0) {
                html += "<b>BCC</b>: " + MimeStringUtils.addressesToUnicodeString(nest.getRecipients(Message.RecipientType.BCC) as Array<InternetAddress>) + "<br>\n"
            }
        }

        html += "<b>Date</b>: " + (nest.getSentDate()?.toString() ?: " - ") + "<br>\n" + "<b>Subject</b>: " + nest.getSubject()?.let { TextUtils.htmlEncode(it) } + "<br>\n" + "</div>\n"

        renderMessage(nest)
        html += "</div>"

        // Sets the header on the part itself, so it also reads as inline wherever the stored part
        // is used later.
        if (nest.getDisposition() == null) {
            nest.setDisposition("inline")
        }
        renderAttachment("inline", nest)
    }

    /**
     * Plain subtypes are converted to HTML; others, and a null subtype, are appended unchanged.
     */
    fun renderString(str: String, part: Part) {
        val text: String

        text = "renderString"
        val string = text
        Logger2.printLog(Log.VERBOSE, "EMLRenderer", string)

        val contentType: String? = MimeUtils.getSubType(part.getContentType())

        html += if (contentType?.contains("plain", ignoreCase = true) == true) {
            MimeStringUtils.plainToHtml(str)
        } else {
            str
        }
    }

    /**
     * content URIs resolve through FileAttachInfo to a path; file URIs use the URI path if it
     * exists, else uriToPath's result, else an empty path. The path is opened by PathStreamOpener.
     * Other schemes or a null uri yield a Single failing with NoMessageException.
     */
    fun createSource(): Single<*> {
        var pathSource: Single<*>? = null

        if ("content" == uri?.getScheme()) {
            pathSource = (FileAttachInfo.parseUriForAttachment(MailApplication.getInstance().applicationContext, uri)).map(PathStreamOpener.pathGetter)
        } else if ("file" == uri?.getScheme()) {
            val path = if (File(uri?.getPath() ?: "").exists()) {
                File(uri?.getPath() ?: "").absolutePath
            } else if (File(uriToPath(uri)).exists()) {
                File(uriToPath(uri)).absolutePath
            } else {
                ""
            }
            pathSource = Single.just(path)
        }

        val streamSource = pathSource?.let { it.map(PathStreamOpener.streamOpener) }

        return streamSource ?: Single.error<Any>(NoMessageException())
    }

    companion object {
        /**
         * Shared by all instances: attach_tmp under the app cache directory, where inline parts
         * are copied by content id.
         */
        val attachTmpDir = File(getCacheDirectory(), "attach_tmp")
    }
}
