/*
 * Describes one attachment of a message through the `Attachment` interface, built from seven
 * mutable fields. Size text and the content URI are computed on each read. Size text depends on
 * the account looked up from `accountId`. The URI is the stored path, either parsed as a content
 * URI or turned into a file URI. `equals` and `hashCode` use all seven fields, so two instances
 * are equal only when every field matches.
 */
package attachment2

import android.content.Context
import android.net.Uri
import app.folder.AppUtils
import app.folder.FileUtil
import app.ui.FileUris
import app.ui.FileUtils
import app.util2.ViewUtils
import util.MailUtils
import java.io.File

class BigAttachment(
    var id: Long = 0,
    var accountId: Long = 0,
    var messageId: Long = 0,
    var size: Long = 0,
    var filename: String? = null,
    var contentType: String? = null,
    var path: String? = null,
) : Attachment {

    /**
     * The lookup runs on every read, so the account's current formatting rules apply to `size`.
     */
    override val formattedSize: String get() {
        val account = MailUtils.getAccountManager().getAccountById(accountId)
        return FileUtils.formatSizeForAccount(size, account)
    }

    /**
     * A null filename is treated as an empty name rather than failing.
     */
    override val extension: String? get() {
        return FileUtil.fileExtension(filename ?: "")
    }

    /**
     * The context is not consulted; the stored path is returned as the directory, and may be null.
     */
    override fun getAttachDir(context: Context): String? {
        return path
    }

    override val contentUri: Uri get() {
        val path = path
        return if (path!!.startsWith("content://")) {
            Uri.parse(path)
        } else {
            // A plain path such as `/sdcard/a.pdf` becomes a file URI built with the application
            // context, not with any caller's context.
            FileUris.getFileUri(MailUtils.getApplicationInstance().applicationContext, File(path))
        }
    }

    override val isPreviewable: Boolean get() {
        // The decision rests only on the filename extension, not on `contentType`.
        return AppUtils.isImageFileName(FileUtil.fileExtension(filename ?: ""))
    }

    override val displayName: String get() {
        return this.filename.orEmpty()
    }

    /** "accountId_messageId_id", the same form as a mail attachment's key. */
    override val key: String
        get() = "" + accountId + "_" + messageId + "_" + id

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // The `is` test also accepts subclasses of `BigAttachment`.
        if ((other is BigAttachment).not()) {
            return false
        }
        val bigAttachment = other as BigAttachment
        // All seven fields must match. A null filename and an empty one are different here.
        return this.id == bigAttachment.id &&
                this.accountId == bigAttachment.accountId &&
                this.messageId == bigAttachment.messageId &&
                this.size == bigAttachment.size &&
                this.filename == bigAttachment.filename &&
                this.contentType == bigAttachment.contentType &&
                this.path == bigAttachment.path
    }

    override fun hashCode(): Int {
        // Each field is folded into the running hash with multiplier 31, starting from `id`.
        var hash = this.id.hashCode() * 31
        hash = ViewUtils.combineLongHash(this.accountId, hash, 31)
        hash = ViewUtils.combineLongHash(this.messageId, hash, 31)
        hash = ViewUtils.combineLongHash(this.size, hash, 31)
        // A null filename or content type hashes like an empty string. Equal objects still get
        // equal hashes, since `equals` is stricter.
        hash = ViewUtils.combineStringHash(this.filename ?: "", hash, 31)
        hash = ViewUtils.combineStringHash(this.contentType ?: "", hash, 31)
        return this.path!!.hashCode() + hash
    }

    override fun toString(): String {
        return "BigAttachment(" +
                "id=" + this.id + ", " +
                "accountId=" + this.accountId + ", " +
                "messageId=" + this.messageId + ", " +
                "size=" + this.size + ", " +
                "filename=" + this.filename + ", " +
                "contentType=" + this.contentType + ", " +
                "path=" + this.path + ")"
    }
}
