/*
 * Holds one mail as Gson reads it from JSON: its address lists, contents, attachments, inline
 * attachments, headers and nested attached mails. All lists default to empty. Display helpers join
 * each address list into one comma-separated string, and getHeader looks headers up by name.
 */
package net.daum.android.mail.command.cinnamon.model.mail

import app.ui.Logger2
import app.ui.model.NotModifiedException
import com.google.gson.annotations.SerializedName
import app.ui.LogHelper

data class CinnamonMail(
    @SerializedName("attachedMails") val attachedMails: List<CinnamonMail> = listOf(),
    @SerializedName("replyToList") val replyToList: List<CinnamonAddress> = listOf(),
    @SerializedName("toList") val toList: List<CinnamonAddress> = listOf(),
    @SerializedName("ccList") val ccList: List<CinnamonAddress> = listOf(),
    @SerializedName("bccList") val bccList: List<CinnamonAddress> = listOf(),
    @SerializedName("contents") var contents: String = "",
    @SerializedName("isPretend") val isPretend: Boolean = false,
    @SerializedName("attachments") val attachments: List<CinnamonAttachment> = listOf(),
    @SerializedName("inlines") val inlineAttachments: List<CinnamonInlineInfo> = listOf(),
    @SerializedName("headers") val headers: List<CinnamonMessageHeaderItem> = listOf(),
) : CinnamonMailCommonBody() {

    /**
     * Each address is formatted by formattingString and joined with ", "; an empty list gives "".
     */
    val bccListStr get() = bccList.joinToString(", ") { it.formattingString() }

    val ccListStr get() = ccList.joinToString(", ") { it.formattingString() }

    /**
     * Matches names without regard to case and takes the first matching header; an absent header,
     * or an error during the search, gives "".
     */
    fun getHeader(key: String): String {
        val item = try {
            headers.find { it.name.equals(key, true) }
        } catch (e: Throwable) {
            if (e is NotModifiedException) {
                LogHelper.logWithPrefix("tryOrNull ", e.localizedMessage, "extension")
            } else {
                Logger2.error("extension", "tryOrNull", e)
            }
            null
        }
        return item?.value ?: ""
    }

    /**
     * Uses the same formatting and separator as the other list strings.
     */
    val replyToListStr get() = replyToList.joinToString(", ") { it.formattingString() }

    val toListStr get() = toList.joinToString(", ") { it.formattingString() }
}
