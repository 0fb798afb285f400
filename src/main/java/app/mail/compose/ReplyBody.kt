/*
 * Builds the quoted part of a reply as HTML. It writes a divider string, then a styled blockquote
 * holding From, To and Cc lines when they are non-empty, the date, the subject, and the original
 * body. All values come from the message returned by getAttachMessage; without one, the body is
 * empty. The prefix is the draft text from getBodyContent(false).
 */
package app.mail.compose

import android.content.Context
import android.text.Html
import android.text.TextUtils
import app.ui.MessageUtils
import java.util.Date
import javax.mail.internet.MimeUtility
import net.daum.android.mail.R

class ReplyBody(writeEntityUseCase: WriteEntityHelper) : BodyBuilder(writeEntityUseCase) {

    override fun getBody(context: Context): String {
        val src = this.entityUseCase.getAttachMessage(context) ?: return ""
        val body = MessageUtils.loadMessageBody(src)
        val sb = StringBuffer()
        sb.append("<br>\n<br>\n")
        sb.append(context.resources.getString(R.string.write_reply_header_divider))
        sb.append("<br>\n")
        sb.append("<blockquote style=\"font-size:14px;border-left-style:solid;border-left-width:2px;")
        sb.append("margin-bottom:0pt;margin-left:0.8ex;margin-right:0pt;margin-top:0pt;padding-left:1ex;\">")
        if (!TextUtils.isEmpty(src.from)) {
            sb.append(context.resources.getString(R.string.write_reply_header_from))
            // Header values are MIME-decoded before HTML escaping, so encoded words read as text
            // and characters such as < show literally.
            sb.append(Html.escapeHtml(MimeUtility.decodeText(src.from)))
            sb.append("<br>\n")
        }
        if (!TextUtils.isEmpty(src.to)) {
            sb.append(context.resources.getString(R.string.write_reply_header_to))
            sb.append(Html.escapeHtml(MimeUtility.decodeText(src.to)))
            sb.append("<br>\n")
        }
        if (!TextUtils.isEmpty(src.cc)) {
            sb.append(context.resources.getString(R.string.write_reply_header_cc))
            sb.append(Html.escapeHtml(MimeUtility.decodeText(src.cc)))
            sb.append("<br>\n")
        }
        // The date is written with Date.toString formatting, without escaping.
        sb.append(context.resources.getString(R.string.write_reply_header_date)).append(Date(src.sentDate)).append("<br>\n")
        // The subject is escaped but not MIME-decoded, unlike the address lines, and a null
        // subject becomes empty.
        sb.append(context.resources.getString(R.string.write_reply_header_subject)).append(Html.escapeHtml(src.subject ?: "")).append("<br>\n<br>\n")
        // The original body is appended without escaping, so its markup renders inside the quote.
        sb.append(body)
        sb.append("</blockquote>")
        return sb.toString()
    }

    override fun getPrefix(): String {
        return entityUseCase.getBodyContent(false)
    }
}
