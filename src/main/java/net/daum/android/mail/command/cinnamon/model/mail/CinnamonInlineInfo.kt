/*
 * Models an inline attachment of a mail, read from JSON through Gson field names or rebuilt from
 * an inline URL by parse. parse takes the mail ID, inline ID, name, MIME type and size from the
 * URL's path and query, and assigns a fresh content ID. The resulting value can become an
 * Attachment through asDAttachment or give back its download path through inlinePath. A
 * process-wide set of handed-out content IDs keeps every generated cid distinct.
 */
package net.daum.android.mail.command.cinnamon.model.mail

import app.ui.LogHelper
import android.net.Uri
import app.attachment.Attachment
import net.daum.android.mail.MailApplication
import app.ui.FileUtils
import app.ui.Logger2
import app.ui.MessageUtils
import app.ui.model.NotModifiedException
import app.view.animation.urlEncode
import net.daum.android.mail.R
import net.daum.android.mail.legacy.model.SMessage
import com.google.gson.annotations.SerializedName
import unnamed.CommonUtils

data class CinnamonInlineInfo(
    @Transient val mailId: String = "",
    @SerializedName("name") val name: String = "",
    @SerializedName("mimeType") val mimeType: String = "",
    @SerializedName("cid") val cid: String = "",
    @SerializedName("aid") val aid: String = "",
    @SerializedName("size") val size: Long = 0L
) {
    /**
     * Builds an inline Attachment that is not yet downloaded and has no stored ID (-1L); cid
     * becomes the contentId, aid becomes the sectionId, and the file goes in the account's
     * external mail data directory.
     */
    fun asDAttachment(message: SMessage, seq: Int): Attachment {
        return Attachment(
            attachmentId = -1L,
            accountId = message.accountId,
            mailId = message.id,
            index = seq,
            savedDir = MessageUtils.getExternalMailDataDir(message.accountId),
            _filename = name,
            _contentType = mimeType,
            disposition = "inline",
            contentId = cid,
            sectionId = aid,
            size = size,
            downloaded = false
        )
    }

    /**
     * Recomputed on each read; mailId is transient to JSON, so it carries a real value only when
     * set in code, as parse does.
     */
    val inlinePath: String
        get() = getInlinePath(mailId, aid, name)

    companion object {
        // Shared by every instance and never cleared, so each cid handed out stays reserved for
        // the rest of the process.
        private val cidTable = HashSet<String>()

        // Keeps generating until the content ID has not been handed out before
        private fun generateContentID(): String {
            var generatedContentId = MessageUtils.generateCinnamonToken()
            while (cidTable.contains(generatedContentId)) {
                generatedContentId = MessageUtils.generateCinnamonToken()
            }
            return generatedContentId.also { cidTable.add(it) }
        }

        // For mailId "m1", aid "a2" and name "x.png", the result is
        // "/v2/mails/m1/attachments/a2/raw/" followed by the URL-encoded name.
        fun getInlinePath(
            mailId: String,
            aid: String,
            name: String
        ): String = "/v2/mails/${mailId}/attachments/${aid}/raw/${name.urlEncode()}"

        // Reads the layout getInlinePath builds, where path segment 2 is the mail ID and segment 4
        // the inline ID; a shorter path makes the index lookups throw.
        fun parse(url: String): CinnamonInlineInfo {
            val uri = Uri.parse(url)
            // Falls back to the localized no-title string when the path has no last segment.
            val name = uri.lastPathSegment ?: MailApplication.getInstance().getString(R.string.no_title)
            // Query parameters take precedence over the path segments
            val inlineId = uri.getQueryParameter("inlineId") ?: uri.pathSegments[4]
            // Uses the query's content type, then a guess from the file name, then an empty
            // string.
            val mime: String =
                uri.getQueryParameter("inlineContentType") ?: FileUtils.getMimeType(name) ?: ""

            // Any error while reading the size parameter is logged and handled as a missing size.
            val fileSize: String? = try {
                uri.getQueryParameter("inlineFileSize")
            } catch (e: Throwable) {
                if (e is NotModifiedException) {
                    LogHelper.logWithPrefix("tryOrNull ", e.localizedMessage, "extension")
                } else {
                    Logger2.error("extension", "tryOrNull", e)
                }
                null
            }
            // A missing size becomes -1L; a non-numeric value makes toLong throw out of parse.
            val size: Long = fileSize?.toLong() ?: -1L
            val mailId = uri.pathSegments[2]

            // Every parse call reserves a new cid, so parsing one URL twice gives two different
            // content IDs.
            return CinnamonInlineInfo(
                mailId = mailId,
                name = name,
                mimeType = mime,
                cid = generateContentID(),
                aid = inlineId,
                size = size
            )
        }
    }

}
