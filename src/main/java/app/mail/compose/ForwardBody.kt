/*
 * Builds the HTML body of a forwarded mail. getBody copies the source message's sender,
 * recipients, date, subject and body into a scratch MimeMessage, has TransMimeRenderer turn it
 * into HTML, and then records In-reply-to and References in the shared headers map.
 * MimeBodyUseCase reads that map after calling buildFullText, so getBody must run first for the
 * headers to exist. If rendering throws, no headers are recorded and the body is empty.
 */
package app.mail.compose

import android.content.Context
import app.ui.LogHelper
import android.text.TextUtils
import app.ui.Logger2
import app.ui.MessageUtils
import app.ui.model.NotModifiedException
import app.util3.MailUtils
import app.write.address.MailSendUtils
import com.sun.mail.util.PropUtil
import java.util.Date
import java.util.LinkedHashMap
import javax.mail.Message
import javax.mail.internet.MimeMessage
import unnamed.CommonUtils

class ForwardBody(writeEntityUseCase: WriteEntityHelper) : BodyBuilder(writeEntityUseCase) {
    /**
     * getBody writes only In-reply-to and References here, and only after render returns. A later
     * call overwrites both keys.
     */
    val headers: LinkedHashMap<String, String> = LinkedHashMap()

    override fun getBody(context: Context): String {
        // A missing account or source message yields an empty forward body, not an error.
        val account = this.entityUseCase.account ?: return ""
        val srcMessage = this.entityUseCase.getAttachMessage(context) ?: return ""
        val tmpMessage = MimeMessage(MailSendUtils.createSmtpTransport(account, false))
        // With isNaver set, the sender and recipients come from addressFrom and emailAddressTo
        // instead of from and to. A null value is parsed as an empty string.
        val fromStr = (if (account.isNaver) srcMessage.addressFrom else srcMessage.from) ?: ""
        tmpMessage.setFrom(MailSendUtils.parseAddresses(fromStr)?.get(0))
        tmpMessage.addRecipients(
            Message.RecipientType.TO,
            MailSendUtils.parseAddresses((if (account.isNaver) srcMessage.emailAddressTo else srcMessage.to) ?: "")
        )
        // sentDate is a millisecond count, so it is wrapped directly in Date.
        tmpMessage.sentDate = Date(srcMessage.sentDate)
        tmpMessage.subject = srcMessage.subject
        tmpMessage.setText(MessageUtils.loadMessageBody(srcMessage), "UTF-8", "html")
        // Any throwable from rendering is logged and the body becomes empty. A
        // NotModifiedException logs only its message.
        val message = try {
            TransMimeRenderer().let {
                it.html = ""
                it.attachments = ArrayList<Any?>()
                it.dirName = "maildata"
                it.dataDirName = "maildata"
                it.urlPrefix = ""
                it.ignoreUnknownEncoding = PropUtil.getBooleanSystemProperty("mail.mime.ignoreunknownencoding", false)
                // The renderer reads its source from session, so the scratch message must be set
                // before render.
                it.session = tmpMessage
                it.render()
                val headerMap = this.headers
                // If the source has no message id, the header is still set, with an empty value.
                headerMap["In-reply-to"] = srcMessage.getMsgId() ?: ""
                val map = this.headers
                val messageId = srcMessage.getMsgId()
                val references = srcMessage.references
                val targets = ArrayList<String>()
                if (messageId != null) targets.add(messageId)
                if (references != null) targets.add(references)
                // The message id comes first, then the existing references, joined by one space.
                // For example, id <a@x> with references <b@y> gives "<a@x> <b@y>". A null part is
                // skipped.
                map["References"] = TextUtils.join(" ", targets)
                it.html
            }
        } catch (e: Throwable) {
            if (e is NotModifiedException) {
                LogHelper.logWithPrefix("tryOrNull ", e.localizedMessage, "extension")
            } else {
                Logger2.error("extension", "tryOrNull", e)
            }
            null
        }
        return message ?: ""
    }

    /**
     * A forward passes true to getBodyContent; ReplyBody passes false.
     */
    override fun getPrefix(): String {
        return entityUseCase.getBodyContent(true)
    }
}
