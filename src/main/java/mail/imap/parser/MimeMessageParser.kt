/*
 * Walks a MIME message through BaseMimeRenderer and records each attachment in two parallel lists,
 * once as its Part and once as an Attachment wrapper. Multipart bodies are dispatched on their
 * subtype. One custom mixed subtype is handled here: body parts marked by a header are skipped,
 * and a BCC header value is kept.
 */
package mail.imap.parser

import app.attachment.Attachment
import com.sun.mail.imap.IMAPMessage
import javax.mail.Part
import javax.mail.internet.ContentType
import app.mail.render.BaseMimeRenderer
import app.folder.MailTextUtils
import java.util.Locale
import javax.mail.BodyPart
import javax.mail.internet.MimeMultipart
import javax.mail.Message
import javax.mail.MessagingException

class MimeMessageParser(
    session: Message,
    dirName: String,
    dataDirName: String,
    urlPrefix: String,
) : BaseMimeRenderer(session, dirName, dataDirName, urlPrefix) {

    val attachments2 = ArrayList<Attachment>()

    var bccHeader: String? = null

    init {
        // With peek set, JavaMail reads the content without marking the message as seen.
        if (session is IMAPMessage) {
            session.peek = true
        }
    }

    @Throws(MessagingException::class)
    override fun addAttachment(id: String, part: Part) {
        // Both lists get the same index, so attachments2[i] wraps attachments[i]; with two parts
        // already stored, the new one gets index 2.
        val index = attachments.size
        val attachment = Attachment(index, "attachment", part)
        this.attachments.add(index, part)
        this.attachments2.add(index, attachment)
    }

    @Throws(MessagingException::class)
    override fun renderMultipart(body: MimeMultipart) {
        val contentType = ContentType(body.contentType)
        // A missing subtype becomes an empty string, which matches no case and falls through to
        // renderMixed.
        val type = contentType.subType?.lowercase(Locale.ROOT) ?: ""
        if      (MailTextUtils.isSameIgnoreCase("alternative", type)) {renderAlternative(body)}
        else if (MailTextUtils.isSameIgnoreCase("related"    , type)) {renderRelated(body)}
        else if (MailTextUtils.isSameIgnoreCase("report"     , type)) {renderReport(body)}
        else if (MailTextUtils.isSameIgnoreCase("x-hanmail-mixed", type)) {
            var viewbody = false
            val bodyCount = body.getCount()
            for (i in 0 until bodyCount) {
                val part = body.getBodyPart(i)
                var disposition: String? = null
                val ident = part.getHeader("X-HM-IDENT")
                if (ident != null && ident.size > 0) disposition = ident[0]
                // viewbody is never reset, so once a part is identified as viewbody, every later
                // body part is skipped; body parts before it still render.
                if (MailTextUtils.isSameIgnoreCase("viewbody", disposition)) viewbody = true
                val isBody = MailTextUtils.isSameIgnoreCase("body", disposition)
                if (isBody) {
                    var bcc = part.getHeader("X-HM-BCC")
                    // Every body part overwrites bccHeader, even a skipped one, so the last body
                    // part's first X-HM-BCC value wins, or null when it has none.
                    bccHeader = if (bcc != null && bcc.size > 0) bcc[0] else null
                }

                if (!viewbody || !isBody) renderPart(part)
            }
        }
        else renderMixed(body)
    }

    /**
     * This bypasses the override above, so no Attachment is added to attachments2.
     */
    fun addPart(id: String, part: BodyPart) {
        super.addAttachment(
            id,
            part,
        )
    }
}
