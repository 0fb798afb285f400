package net.daum.android.mail.command.cinnamon.model.mail

import app.mail.util2.joinMapped
import app.ui.Logger2
import app.ui.model.NotModifiedException
import qb.c_2
import unnamed.CommonUtils

/**
 * attachedMails nests this same type, so an attached mail can carry attachments of its own.
 */
data class CinnamonMail(
    @c_2("attachedMails") val attachedMails: List<CinnamonMail> = listOf(),
    @c_2("replyToList") val replyToList: List<CinnamonAddress> = listOf(),
    @c_2("toList") val toList: List<CinnamonAddress> = listOf(),
    @c_2("ccList") val ccList: List<CinnamonAddress> = listOf(),
    @c_2("bccList") val bccList: List<CinnamonAddress> = listOf(),
    @c_2("contents") var contents: String = "",
    @c_2("isPretend") val isPretend: Boolean = false,
    @c_2("attachments") val attachments: List<CinnamonAttachment> = listOf(),
    @c_2("inlines") val inlineAttachments: List<CinnamonInlineInfo> = listOf(),
    @c_2("headers") val headers: List<CinnamonMessageHeaderItem> = listOf(),
) : CinnamonMailCommonBody() {

    val bccListStr get() = bccList.joinMapped { it.formattingString() }

    val ccListStr get() = ccList.joinMapped { it.formattingString() }

    /**
     * Header names match ignoring case, and the first match wins. Returns "" when the header is
     * absent or the search throws.
     */
    fun getHeader(key: String): String {
        val item = try {
            headers.find { it.name.equals(key, true) }
        } catch (e: Throwable) {
            if (e is NotModifiedException) {
                CommonUtils.logMessage("tryOrNull ", e.localizedMessage, "extension")
            } else {
                Logger2.e("extension", "tryOrNull", e)
            }
            null
        }
        return item?.value ?: ""
    }

    val replyToListStr get() = replyToList.joinMapped { it.formattingString() }

    val toListStr get() = toList.joinMapped { it.formattingString() }
}
