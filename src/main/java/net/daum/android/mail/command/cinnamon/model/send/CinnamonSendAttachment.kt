/*
 * Describes one attachment of an outgoing mail. Its type is tagged with one of the companion
 * constants, and its index string is built from the current time.
 */
package net.daum.android.mail.command.cinnamon.model.send

import app.folder.DateFormats
import app.folder.TimeZoneRefresher
import java.util.Date

data class CinnamonSendAttachment(
    val attachIndex: String,
    val fileName: String,
    val filePath: String,
    val fileSize: Long,
    val fileType: String,
    val contentType: String,
    val contentId: String = ""
) {

    companion object {
        const val CINNAMON_ATTACH_FILE_TYPE_NORMAL = "normal"
        const val CINNAMON_ATTACH_FILE_TYPE_BIG = "big"
        const val CINNAMON_ATTACH_FILE_TYPE_FORWARD = "forward"
        const val CINNAMON_ATTACH_FILE_TYPE_FORWARD_INLINE = "forwardInline"

        /**
         * Formats the current time with dayTimeFormat, then adds an underscore and the given
         * position, so index 2 ends in "_2". Attachments made within the same formatted time
         * differ only by that position.
         */
        fun generateAttachIndex(index: Int): String {
            val time = Date().time
            return "${DateFormats.formatLocked(DateFormats.dayTimeFormat, TimeZoneRefresher(0), time)}_${index}"
        }
    }
}
