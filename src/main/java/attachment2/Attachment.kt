package attachment2

import android.content.Context
import android.net.Uri

/**
 * An attachment as the attachment lists show and open it: a part of a received mail
 * (app.attachment.Attachment) or a file picked for a mail being written (BigAttachment).
 */
interface Attachment {
    /** The file name as shown. */
    val displayName: String

    /** The size as shown, formatted for the attachment's account. */
    val formattedSize: String

    /** The file extension taken from the name. */
    val extension: String?

    /** Where the file is (or will be) kept on the device. */
    fun getAttachDir(context: Context): String?

    /** The uri the file is opened or shared through. */
    val contentUri: Uri

    /** Whether it can be shown as an image preview. */
    val isPreviewable: Boolean

    /** Unique key of the attachment ("accountId_mailId_attachmentId"). */
    val key: String
}
