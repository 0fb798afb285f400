/*
 * Turns a list of attached mails into nested HTML, rendering each mail as an escaped
 * From/To/Date/Subject header block followed by its raw body. The build method recurses into each
 * mail's own attached mails. As it goes, it adds every visited mail's attachments and size into
 * the instance's attachments list and totalSize. Nothing here resets those totals, so each call
 * adds to whatever earlier calls left.
 */
package unnamed

import android.text.TextUtils
import android.util.Log.VERBOSE
import app.ui.Logger2
import net.daum.android.mail.command.cinnamon.model.mail.CinnamonMail

class AttachedMailContent(val attachedMailList: List<CinnamonMail>) {
    val attachments: ArrayList<Any?> = ArrayList()
    var totalSize: Long = 0

    var header = ""
    fun buildAttachedMailsHtml(attachedMailList: List<CinnamonMail>): String {
        val attachedMails = StringBuilder()
        // An empty list yields an empty string with no wrapper div. Otherwise all mails at this
        // level share one dm__nested div.
        if (!attachedMailList.isEmpty()) {
            attachedMails.append("<div class='dm__nested'>")
            for (attachedMail in attachedMailList) {
                Logger2.printLog(VERBOSE, TAG, "[cinnamon sync download] attachedMail Parsing " + attachedMail.subject)
                val attachedMailHeader = StringBuilder("<div class='dm__nested_header'>--------- Original Message ---------<br>")

                val from = attachedMail.from
                if (from != null) {
                    attachedMailHeader.append("<b>From</b>: ")
                        .append(if (TextUtils.isEmpty(from.name)) "" else htmlText(from
                            .name) + " ")
                        .append("&lt;").append(htmlText(from.addr)).append("&gt;")
                        .append("<br>")
                }

                // The To line shows the single to recipient if set, otherwise only the first entry
                // of toList, and otherwise it is left out.
                val fromCinnamonRecipient = if (attachedMail.to != null) {
                    attachedMail.to
                } else if (!attachedMail.toList.isEmpty()) {
                    attachedMail.toList.get(0)
                } else {
                    null
                }
                if (fromCinnamonRecipient != null) {
                    attachedMailHeader.append("<b>To</b>: ")
                        .append(if (TextUtils.isEmpty(fromCinnamonRecipient.name)) "" else htmlText(fromCinnamonRecipient.name) + " ")
                        .append("&lt;").append(htmlText(fromCinnamonRecipient.addr)).append("&gt;")
                        .append("<br>")

                }


                val sendTime = attachedMail.sendTime
                if (sendTime != null) {
                    attachedMailHeader.append("<b>Date</b>: ").append(htmlText(sendTime))
                        .append("<br>")
                }

                attachedMailHeader.append("<b>Subject</b>: ")
                    .append(htmlText(attachedMail.subject))
                    .append("<br>")
                    .append("</div>")

                // Body contents are appended unescaped, unlike the header fields.
                val attachedMailContent =
                    attachedMailHeader.append(attachedMail.contents).toString()
                attachedMails.append(attachedMailContent)

                attachments.addAll(attachedMail.attachments)
                totalSize += attachedMail.size

                // Nested mails go after this mail's body and inside the current div. A mail A
                // holding B gives an outer div with A, then an inner div with B, then the outer
                // closing tag.
                if (!attachedMail.attachedMails.isEmpty()) {
                    attachedMails.append(buildAttachedMailsHtml(attachedMail.attachedMails))
                }
            }
            attachedMails.append("</div>")
        }

        return attachedMails.toString()
    }

    /**
     * Escapes HTML special characters in the value's toString. A null value becomes the text null.
     */
    private fun htmlText(value: Any?): String {
        return TextUtils.htmlEncode(value.toString())
    }

    companion object {
        private const val TAG = "CinnamonDownloadTask"
    }
}
