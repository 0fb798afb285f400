/*
 * Describes one attachment of a message being written: its UI type, name, path, size and a big
 * flag. The path may be a content uri, a file uri, a forward-attachment uri or a plain file path,
 * and openInputStream picks how to read it from that form. The item is parcelled as five fields in
 * a fixed order that AttachmentItemCreator reads back; label is not among them.
 */
package net.daum.android.mail.write.model

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import mail.attachment.AttachUiType
import mail.attachment.AttachmentItemCreator
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.InputStream
import attachment.AttachmentUriHelper

data class AttachmentItem(
    val type: AttachUiType,
    val name: String,
    var path: String,
    var size: Long,
    var isBig: Boolean
) : Parcelable {

    /**
     * Not written by writeToParcel, so it is lost whenever the item goes through a parcel.
     */
    var label: String? = null
        get() = field

    @Throws(FileNotFoundException::class)
    fun openInputStream(context: Context): InputStream? {
        val uri = Uri.parse(path)
        return when {
            // A stream kept for the uri (opened when it was attached) is taken out for this reader,
            // so a later reader (the send reads twice: size, then content) opens the uri anew
            // instead of getting the consumed, closed stream.
            ContentResolver.SCHEME_CONTENT == uri.scheme -> AttachmentUriHelper.getInputStream(
                context,
                path,
                true
            )
            ContentResolver.SCHEME_FILE == uri.scheme -> FileInputStream(uri.path)
            // A plain path such as "/sdcard/a.txt" has no scheme, so it gets past the first two
            // branches to this check and then to the file branch.
            AttachmentItemCreator.isForwardAttachmentUri(uri) -> {
                val attachmentParsedResult = AttachmentItemCreator.parseAttachmentUri(context, path)
                if (attachmentParsedResult != null) {
                    // The stream reads the file at the attach dir of the parsed result's second
                    // part.
                    FileInputStream(attachmentParsedResult.second.getAttachDir(context))
                } else {
                    null
                }
            }
            else -> {
                val file = File(path)
                if (file.exists()) {
                    FileInputStream(path)
                } else null
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Stored as an ordinal, so reordering AttachUiType values changes what old parcels decode
        // to; the write order here must match the creator's read order.
        parcel.writeInt(type.ordinal)
        parcel.writeString(name)
        parcel.writeString(path)
        parcel.writeLong(size)
        parcel.writeByte((if (isBig) 1 else 0).toByte())
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which is where Android looks for a
         * Parcelable's creator.
         */
        @JvmField
        val CREATOR = AttachmentItemCreator()
    }
}
