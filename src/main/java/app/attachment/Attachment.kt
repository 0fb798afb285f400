/*
 * Models one mail attachment, built either from a JavaMail Part or from stored column values. The
 * Part constructor parses the part in partFields into a private PartFields holder, and then goes
 * through the full constructor. Every constructor ends in the full one, which also caches the file
 * extension. The class serves the Downloadable and attachment views with an on-disk path, a
 * content URI, a cache key, a size text and preview checks. equals and hashCode compare the same
 * seven fields, and savedDir can be replaced later through setSavedDir.
 */
package app.attachment

import android.util.Log
import android.content.ContentUris
import app.ui.LogHelper
import android.content.Context
import android.net.Uri
import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import app.folder.AppUtils
import app.folder.FileUtil
import app.mail.util.MailUtils
import javax.mail.internet.ContentType
import app.ui.FileUtils
import app.ui.Logger2
import app.ui.MessageUtils
import app.ui.model.NotModifiedException
import app.util2.ViewUtils
import app.view.animation.maskString
import app.view.animation.nullIfBlank
import com.sun.mail.imap.IMAPBodyPart
import com.sun.mail.imap.IMAPNestedMessage
import download.Downloadable
import java.io.File
import java.io.Serializable
import java.io.UnsupportedEncodingException
import java.util.Locale
import javax.mail.MessagingException
import javax.mail.Part
import javax.mail.internet.MimeUtility
import javax.mail.internet.ParseException
import mail.security.MimeTypes
import net.daum.android.mail.common.provider.MailContentProvider
import unnamed.CommonUtils

class Attachment : Serializable, attachment2.Attachment, Downloadable {
    val attachmentId: Long
    val accountId: Long
    val mailId: Long
    val index: Int
    /**
     * An empty value means no directory was chosen; getAttachDir then uses the account's external
     * mail data directory instead.
     */
    var savedDir: String
        private set
    var filename: String
        private set
    val contentType: String
    val disposition: String
    val contentId: String
    val sectionId: String
    /**
     * For attachments built from a Part this is an estimate, three quarters of the part's raw
     * size, rounded.
     */
    @JvmField
    val size: Long
    @JvmField
    var downloaded: Boolean
    /**
     * Set only in the full constructor, from the filename given there.
     */
    private var fileExtension: String? = null

    /**
     * Fills attachmentId, accountId and mailId with -1, -2 and -1, savedDir with "" and downloaded
     * with false; only part-derived fields come from PartFields. The key is then "-2_-1_-1".
     */
    private constructor(partFields: PartFields) : this(
        -1,
        -2,
        -1,
        partFields.index,
        "",
        partFields.filename,
        partFields.contentType,
        partFields.disposition,
        partFields.contentId,
        partFields.sectionId,
        partFields.size,
        false
    )

    /**
     * MessagingException can come from reading the part's headers inside partFields.
     */
    @Throws(MessagingException::class)
    constructor(index: Int, defaultDisposition: String, attachmentPart: Part) : this(partFields(index, defaultDisposition, attachmentPart))

    /**
     * Every other constructor delegates here, so this is the single place where fields and the
     * cached extension are assigned.
     */
    constructor(
        attachmentId: Long,
        accountId: Long,
        mailId: Long,
        index: Int,
        savedDir: String,
        _filename: String,
        _contentType: String,
        disposition: String,
        contentId: String,
        sectionId: String,
        size: Long,
        downloaded: Boolean
    ) {
        this.attachmentId = attachmentId
        this.accountId = accountId
        this.mailId = mailId
        this.index = index
        this.savedDir = savedDir
        this.filename = _filename
        this.contentType = _contentType
        this.disposition = disposition
        this.contentId = contentId
        this.sectionId = sectionId
        this.size = size
        this.downloaded = downloaded
        fileExtension = FileUtil.fileExtension(_filename)
    }

    /**
     * Looks the account up by accountId on every read, because the size formatting depends on the
     * account.
     */
    override val formattedSize: String
        get() {
            val account = MailUtils.getAccountManager().getAccountById(accountId)
            return FileUtils.formatSizeForAccount(size, account)
        }

    override val extension: String?
        get() = fileExtension

    /**
     * For example, savedDir "/x" with account 3, mail 7 and index 2 gives "/x/3_7_2".
     */
    override fun getAttachDir(context: Context): String {
        var savedDir = savedDir
        if (savedDir.isEmpty()) {
            savedDir = MessageUtils.getExternalMailDataDir(accountId)
        }
        return getFilePath(savedDir)
    }

    /**
     * Uses attachmentId, unlike the file path, which uses index: account 3, mail 7, attachment 12
     * gives "3_7_12".
     */
    override val key: String
        get() = "" + accountId + "_" + mailId + "_" + attachmentId

    /**
     * Appends the segment "attachment" and then the id, giving CONTENT_URI/attachment/12 for
     * attachment 12.
     */
    override val contentUri: Uri
        get() {
            val uri = Uri.withAppendedPath(MailContentProvider.CONTENT_URI, "attachment")
            return ContentUris.withAppendedId(uri, attachmentId)
        }

    /**
     * contentType, contentId, sectionId, savedDir and downloaded are not compared, so instances
     * that differ only in those are equal; keep this field set identical to hashCode's.
     */
    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o !is Attachment) return false
        return attachmentId == o.attachmentId && size == o.size && index == o.index && accountId == o.accountId && mailId == o.mailId && filename == o.filename && disposition == o.disposition
    }

    /**
     * True when either the filename or the content type is judged an image; one match is enough.
     */
    override val isPreviewable: Boolean get() = AppUtils.isImageFileName(filename) || AppUtils.isImageContentType(contentType)

    /**
     * An incomplete attachment is never previewable; a complete one is if it is an .eml file, a
     * message/rfc822 type (both case-insensitive) or an image.
     */
    fun canPreview(context: FragmentActivity): Boolean {
        val attachComplete = AppUtils.isAttachmentComplete(context, this)
        return if (attachComplete) {
            val lowerFilename = filename.lowercase(Locale.ROOT)
            val lowerType = contentType.lowercase(Locale.ROOT)
            lowerFilename.endsWith(".eml")
                || lowerType.contains("message/rfc822")
                || isPreviewable
        } else {
            false
        }
    }

    override val displayName: String get() = FileUtils.normalizeFileName(filename)

    /**
     * For account 3, mail 7 and index 2 this gives "maildata/3/3_7_2".
     */
    val relativeDir: String
        get() {
            return getFilePath("maildata" + File.separator + accountId)
        }

    /**
     * Hashes the same seven fields equals compares, in a boxed array.
     */
    override fun hashCode(): Int {
        return arrayOf(
            attachmentId,
            size,
            index,
            accountId,
            mailId,
            filename,
            disposition
        ).contentHashCode()
    }

    /**
     * Exact, case-insensitive matches, so a disposition can be neither attachment nor inline.
     */
    val isAttachment get() = disposition.lowercase(Locale.ROOT) == "attachment"

    val isInline get() = disposition.lowercase(Locale.ROOT) == "inline"

    /**
     * The on-disk name comes from accountId, mailId and index, not the filename, so the same index
     * in the same mail maps to the same file.
     */
    fun getFilePath(savedDir: String): String {
        return savedDir + File.separator + accountId + "_" + mailId + "_" + index
    }

    fun setSavedDir(path: String) {
        savedDir = path
    }

    /**
     * The filename is masked for logs; the extension prints as "null" when the name had none.
     */
    override fun toString(): String {
        return "$attachmentId-$accountId-$mailId->$index name=${Logger2.maskString(filename)}.$extension contentType=$contentType downloaded=$downloaded"
    }

    /**
     * Carries the values parsed from a Part so the private constructor can hand them to the full
     * constructor in one delegation.
     */
    private class PartFields(
        val index: Int,
        val filename: String,
        val contentType: String,
        val disposition: String,
        val contentId: String,
        val sectionId: String,
        val size: Long
    )

    companion object {
        /**
         * IMAP's part number of the part ("1", "2.1", ...): its 1-based position in each enclosing
         * multipart up to the message (the served JavaMail keeps IMAPBodyPart's own section
         * private). Null for a part inside an attached message, whose prefix is not reachable.
         */
        private fun imapSectionOf(part: IMAPBodyPart): String? {
            val positions = ArrayList<Int>()
            var current: Part = part
            while (current is javax.mail.BodyPart) {
                val bodyPart: javax.mail.BodyPart = current
                val multipart = bodyPart.parent ?: return null
                // Finds the part among its parent's children by identity; a part not found there
                // ends the walk with null.
                val index = (0 until multipart.count).firstOrNull { multipart.getBodyPart(it) === bodyPart } ?: return null
                // Prepends so the outermost position comes first: the second child of the first
                // child gives "1.2".
                positions.add(0, index + 1)
                current = multipart.parent ?: return null
            }
            // The walk stops at the first non-BodyPart; a nested attached message yields null, any
            // other top gives the joined path.
            return if (current is IMAPNestedMessage) null else positions.joinToString(".")
        }

        @Throws(MessagingException::class)
        private fun partFields(index: Int, defaultDisposition: String, bodyPart: Part): PartFields {
            val nestedMessage = bodyPart is IMAPNestedMessage
            // A nested message is named after its subject plus ".eml", for example "Report.eml",
            // and gets an empty name when there is no subject.
            var filename = if (nestedMessage) (bodyPart as IMAPNestedMessage).subject?.let { "$it.eml" }.orEmpty() else bodyPart.fileName

            // With no file name, falls back to the Content-Type "name" parameter; an unparsable
            // type leaves the name as it was.
            if (TextUtils.isEmpty(filename)) {
                val contentType = bodyPart.contentType
                try {
                    filename = ContentType(contentType).getParameter("name")
                } catch (e: ParseException) { }
            }

            // Still empty after both lookups, the name becomes the placeholder "NONAME".
            filename = if (TextUtils.isEmpty(filename)) {
                "NONAME"
            } else {
                try {
                    // Adjacent encoded words with no whitespace between them are split, so
                    // decodeText decodes each one. On an unsupported charset the name found above
                    // is kept undecoded.
                    val decodeFileName = filename.replace("?==?", "?= =?")
                    MimeUtility.decodeText(decodeFileName)
                } catch (e: UnsupportedEncodingException) {
                    filename
                }
            }
            // Only the placeholder "NONAME" gets an extension, looked up by the lowercased content
            // type without its parameters. If the type has no entry, the name stays "NONAME".
            if (filename != null && filename == "NONAME" && TextUtils.isEmpty(FileUtil.fileExtension(filename)) && bodyPart.contentType != null) {
                val lowerCaseType = net.daum.mail.util.MimeUtils.getBaseType(bodyPart.contentType).lowercase(Locale.getDefault())
                if (MimeTypes.mimeTypes.containsKey(lowerCaseType)) {
                    filename = ViewUtils.concat3(filename, ".", MimeTypes.mimeTypes.getValue(lowerCaseType))
                }
                // The warning is logged whenever the placeholder path is taken, whether or not an
                // extension was appended.
                Logger2.printLog(
                    Log.WARN, "MimeUtils", ViewUtils.concat4(
                        "MIMEType:", lowerCaseType, " filename:", filename
                    )
                )
            }
            // Guarantees a non-null name for PartFields.
            filename = filename ?: "NONAME"

            // Nested messages always get "message/rfc822"; other types lose their parameters, so
            // "text/plain; charset=UTF-8" becomes "text/plain", and an unparsable type stays raw.
            var contentType: String = if (nestedMessage) "message/rfc822" else bodyPart.contentType
            if (!nestedMessage) {
                try {
                    val notifier = ContentType(contentType)
                    contentType = notifier.primaryType + "/" + notifier.subType
                } catch (e: ParseException) { }
            }
            // A blank disposition counts as missing; then a non-empty Content-ID makes it
            // "inline", otherwise the caller's defaultDisposition applies.
            var disposition = bodyPart.disposition?.nullIfBlank()
            if (disposition == null) {
                val contentId = app.mail.util2.MailUtils.getContentId(bodyPart)
                disposition = if (contentId != null && contentId.isNotEmpty()) "inline" else defaultDisposition
            }

            var contentId: String? = null
            // Any Throwable here is only logged and leaves the Content-ID empty;
            // NotModifiedException goes through LogHelper with its message, anything else through
            // Logger2.error.
            try {
                contentId = app.mail.util2.MailUtils.getContentId(bodyPart)
            } catch (e: Throwable) {
                if (e is NotModifiedException) {
                    val message = e.localizedMessage
                    LogHelper.logWithPrefix("tryOrNull ", message, "extension")
                } else {
                    Logger2.error("extension", "tryOrNull", e)
                }
            }
            contentId = contentId ?: ""
            // Only IMAP parts get a section; others, and IMAP parts without a reachable path,
            // store "".
            val sectionId: String? = if (bodyPart is IMAPBodyPart) imapSectionOf(bodyPart) else null
            // A raw size of 1000 becomes 750; an unknown size of -1 rounds to -1.
            val estimatedSize = Math.round(bodyPart.size * 0.75).toLong()
            return PartFields(
                index = index,
                filename = filename,
                contentType = contentType,
                disposition = disposition,
                contentId = contentId,
                sectionId = sectionId ?: "",
                size = estimatedSize
            )
        }
    }
}
