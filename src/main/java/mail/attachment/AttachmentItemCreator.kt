/*
 * Rebuilds AttachmentItem objects from a Parcel, and its companion recognises and resolves
 * forward-attachment URIs. createFromParcel reads the fields in a fixed order, so that order must
 * match whatever writes the parcel. parseAttachmentUri parses a string URI and checks that it is a
 * forward-attachment URI. It then takes two numeric ids from the query and loads the message and
 * the attachment through MessageDao, returning null if any step fails.
 */
package mail.attachment

import android.content.Context
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import app.attachment.Attachment
import app.dao.MessageDao
import app.ui.Logger2
import app.ui.model.NotModifiedException
import net.daum.android.mail.legacy.model.SMessage
import net.daum.android.mail.write.model.AttachmentItem
import app.ui.LogHelper

class AttachmentItemCreator : Parcelable.Creator<AttachmentItem> {
    override fun createFromParcel(parcel: Parcel): AttachmentItem {
        // The first int is the UI type ordinal: 0, 1 and 2 map to forward, forward-eml and pick,
        // and any other value throws.
        val uiType = when (val uiTypeOrdinal = parcel.readInt()) {
            0 -> {
                AttachUiType.ATTACH_UI_TYPE_FORWARD
            }

            1 -> {
                AttachUiType.ATTACH_UI_TYPE_FORWARD_EML
            }

            2 -> {
                AttachUiType.ATTACH_UI_TYPE_PICK
            }

            else -> {
                throw IllegalArgumentException("$uiTypeOrdinal is not invalid")
            }
        }
        val filePath = parcel.readString() ?: ""
        val displayName = parcel.readString() ?: ""
        val sizeInBytes = parcel.readLong()
        // The boolean travels as one byte, and any nonzero byte reads as true.
        val isListType = parcel.readByte() != 0.toByte()

        return AttachmentItem(uiType, filePath, displayName, sizeInBytes, isListType)
    }

    override fun newArray(size: Int): Array<AttachmentItem?> {
        return arrayOfNulls(size)
    }

    companion object {
        @JvmStatic
        fun isForwardAttachmentUri(uri: Uri): Boolean {
            return "daummail" == uri.scheme &&
                    "attachment" == uri.authority &&
                    uri.path?.contains("forward") == true
        }

        @JvmStatic
        fun parseAttachmentUri(context: Context, uriStr: String): Pair<SMessage, Attachment>? {
            val uri = try {
                Uri.parse(uriStr)
            } catch (e: Throwable) {
                if (e is NotModifiedException) {
                    LogHelper.logWithPrefix("tryOrNull ", e.localizedMessage, "extension")
                } else {
                    Logger2.error("extension", "tryOrNull", e)
                }
                null
            } ?: return null

            if (!isForwardAttachmentUri(uri)) {
                return null
            }

            // A missing parameter returns null, but a non-numeric one makes toLong throw
            // NumberFormatException instead of returning null.
            val messageId = uri.getQueryParameter("messageId")?.toLong() ?: return null
            val attachmentId = uri.getQueryParameter("attachmentId")?.toLong() ?: return null

            return MessageDao.instance.run {
                val message = getMessageById(context, messageId) ?: return@run null
                val attachment = getAttachment(context, attachmentId) ?: return@run null

                message to attachment
            }
        }
    }
}
