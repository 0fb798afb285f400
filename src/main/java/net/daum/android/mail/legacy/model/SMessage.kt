/*
 * Holds one mail message: its identifiers, headers, preview text, download state and a status bit
 * mask, and it can be serialized and cloned. Status bits live in mailStatusMask: the update
 * methods set or clear bits, and the is-properties read them back. Display values for subject,
 * sender and recipient are computed on first read and cached in private fields, and update copies
 * every field from another instance, caches included. Several setters filter their input before
 * storing it. compare orders messages newest first, breaking ties by mail id or uid.
 */
package net.daum.android.mail.legacy.model

import android.text.TextUtils
import app.dao.MailDao
import app.folder.AppUtils
import app.folder.DateFormats
import app.folder.MailTextUtils
import app.mail.util.MailUtils
import app.ui.Logger2
import app.ui.MailStringUtils
import java.io.Serializable
import java.util.Arrays
import java.util.Locale
import net.daum.android.mail.MailApplication
import net.daum.android.mail.R
import net.daum.android.mail.legacy.model.daum.DaumSentNotiMessage
import net.daum.android.mail.legacy.model.folder.base.SFolder
import net.daum.android.mail.legacy.model.folder.daum.DaumSentNotiFolder

/**
 * equals and hashCode use only accountId, folderId, mailId, uid, pop3Uid and subject, so instances
 * that differ in dates, flags or body state still compare equal.
 */
open class SMessage() : Serializable, Cloneable {
    open var id: Long = 0
    var accountId: Long = 0
    var folderId: Long = 0

    // -1 은 uid 를 부여 받지 않은 상태를 의미
    private var uid: Long = 0
    open var pop3Uid: String? = ""
    var mailId: String? = null
    private var msgId: String? = null
    open var references: String? = null
    open var inReplyTo: String? = null
    var subject: String? = null
        get() = field
    /**
     * Cache filled by getDisplaySubject; setting subject later does not clear it.
     */
    private var displaySubject: String? = null
    open var sentDate: Long = 0
    private var receivedDate: Long = 0
    /**
     * Date parsed from the message header. When nonzero, receivedDateForUI prefers it over
     * receivedDate.
     */
    private var receivedDateFromHeader: Long = 0
    var from: String? = null
        get() = field
    var to: String? = null
        get() = field
    var cc: String? = null
        get() = field
    var bcc: String? = null
        get() = field
    var replyTo: String? = null
        get() = field
    open var attachmentCount = 0
    private var previewText: String? = null
    private var previewTextLong: String? = null
    private var downloaded = false
    private var fullDownloaded = false
    private var displayFrom: String? = null
    private var displayTo: String? = null
    var folder: SFolder? = null
    var originCode: String? = null
    @set:JvmName("setIsPretend")
    var isPretend = false
    var whySpam: String? = null
        get() = field
    /**
     * Starts as "", and its setter turns null into "", so it is never null unless update copies
     * null from another instance.
     */
    private var spamLinkHashCode: String? = ""
    var size: Long = 0
    private var receivedSpf: String? = null
    var mailStatusMask: Long = 0
    private var threadId: Long = 0

    /**
     * A uid of -1 throws IllegalArgumentException only when debugForceLog is on; otherwise -1 is
     * returned like any other value.
     */
    open fun getUid(checkCreateState: Boolean): Long {
        val tempUid = uid
        if (tempUid == -1L) {
            if (MailApplication.debugForceLog) {
                throw java.lang.IllegalArgumentException("invalid uid")
            }
        }
        return tempUid
    }

    /**
     * Logs an unassigned uid (-1) but still returns it, so callers must check for -1 themselves,
     * as getUids in SHistory does.
     */
    open fun getUid(): Long {
        if (uid == -1L) {
            Logger2.info(TAG, "message uid is -1")
        }
        return uid
    }

    fun setUid(uid: Long) {
        this.uid = uid
    }

    fun getMsgId(): String? {
        return msgId
    }

    /**
     * Null or whitespace-only values are ignored, which keeps any earlier msgId; anything else is
     * stored trimmed.
     */
    fun setMsgId(value: String?) {
        if (value == null || TextUtils.isEmpty(value.trim { it <= ' ' })) return
        msgId = value.trim { it <= ' ' }
    }

    /**
     * Computed once. A blank subject yields the localized no_title string, or "No Title" when
     * resources are unavailable.
     */
    fun getDisplaySubject(): String? {
        if (displaySubject == null) {
            if (!MailStringUtils.isBlank(this.subject)) {
                displaySubject = MailTextUtils.collapseReplyPrefix(this.subject!!)
            } else {
                if (MailUtils.getApplicationInstance().getResources() != null) {
                    displaySubject = MailUtils.getApplicationInstance()
                        .getString(R.string.no_title)
                } else {
                    displaySubject = "No Title"
                }
            }
        }

        return displaySubject
    }

    open fun getReceivedDate(): Long {
        return receivedDate
    }

    /**
     * Zero and negative values are ignored, so this setter cannot reset the date back to 0.
     */
    fun setReceivedDate(value: Long) {
        if (0 < value) {
            receivedDate = value
        }
    }

    open fun getReceivedDateFromHeader(): Long {
        return receivedDateFromHeader
    }

    open fun setReceivedDateFromHeader(value: Long) {
        if (0 < value) {
            receivedDateFromHeader = value
        }
    }

    open fun getPreviewTextLong(): String? {
        return previewTextLong
    }

    /**
     * Replaces no-break spaces and BOM characters with plain spaces and trims the result, then
     * derives the short preview from it. Null clears both fields.
     */
    open fun setPreviewTextLong(value: String?) {
        previewTextLong = value?.replace('\u00A0', ' ')?.replace('\uFEFF', ' ')?.trim { it <= ' ' }
        setPreviewText(previewTextLong)
    }

    /**
     * The cache is refilled whenever it is blank, so a sender that yields a blank name is
     * recomputed on every call.
     */
    open fun getDisplayFrom(): String? {
        if (MailStringUtils.isBlank(displayFrom)) {
            displayFrom = MailStringUtils.getFirstName(from)
        }
        return displayFrom
    }

    fun getDisplayTo(): String? {
        if (MailStringUtils.isBlank(displayTo)) {
            displayTo = MailStringUtils.getFirstName(to)
        }
        return displayTo
    }

    fun getSpamLinkHashCode(): String? {
        return spamLinkHashCode
    }

    open fun getReceivedSpf(): String? {
        return receivedSpf
    }

    /**
     * Stores the value lower-cased in the default locale and trimmed, e.g. " Pass (ok)" becomes
     * "pass (ok)". Null or empty becomes "", which the SPF checks read as neither pass nor fail.
     */
    open fun setReceivedSpf(value: String?) {
        var value = value
        value = if (!TextUtils.isEmpty(value)) value!!.lowercase(Locale.getDefault())
            .trim { it <= ' ' } else ""
        receivedSpf = value
    }

    /**
     * Cuts the text to 100 characters first, then drops characters Java treats as
     * identifier-ignorable (most control characters and format characters such as U+200B), unless
     * they are letters, digits or whitespace. Finally it trims, so the result can be shorter than
     * 100.
     */
    private fun setPreviewText(aPreviewText: String?) {
        try {
            if (aPreviewText != null) {
                var preview: String? = aPreviewText
                if (preview!!.length > PREVIEW_MAX_LENGTH) {
                    preview = preview.substring(0, PREVIEW_MAX_LENGTH)
                }

                val previewBuilder = StringBuilder()
                for (c in preview.toCharArray()) {
                    if (Character.isLetterOrDigit(c) || c.isWhitespace() || !Character.isIdentifierIgnorable(
                            c
                        )
                    ) {
                        previewBuilder.append(c)
                    }
                }
                previewText = previewBuilder.toString().trim()
            } else {
                previewText = null
            }
        } catch (expt: Throwable) {
            throw expt
        }
    }

    /**
     * Object.clone makes a shallow copy, so the clone shares the same folder instance.
     */
    public override fun clone(): Any {
        try {
            return super.clone()
        } catch (e: CloneNotSupportedException) {
            // Cloneable 을 구현하므로 이곳에 도달하지 않는다.
            Logger2.writeCrashReport(TAG, "CloneNotSupportedException", e)
            throw IllegalStateException(e)
        }
    }

    /**
     * Sets or clears any bits in one step, e.g. mask 3 turns status 4 into 7 when true and leaves
     * 4 when false.
     */
    fun updateMask(isTrue: Boolean, mask: Long) {
        if (isTrue) {
            this.mailStatusMask = this.mailStatusMask or mask
        } else {
            this.mailStatusMask = this.mailStatusMask and mask.inv()
        }
    }

    /**
     * Bit 2 is the bit isImportant reads.
     */
    fun updateImportant(isImportant: Boolean) {
        if (isImportant) {
            this.mailStatusMask = this.mailStatusMask or 2L
        } else {
            this.mailStatusMask = this.mailStatusMask and 2L.inv()
        }
    }

    /**
     * Bit 4 is one of the two conditions hasAttachment checks.
     */
    fun updateAttachment(existAttachment: Boolean) {
        if (existAttachment) {
            this.mailStatusMask = this.mailStatusMask or 4L
        } else {
            this.mailStatusMask = this.mailStatusMask and 4L.inv()
        }
    }

    // 1 은 읽지 않음 플래그
    fun updateSeen(seen: Boolean) {
        // Seen clears the unread bit: status 5 becomes 4, and false turns 4 back into 5.
        if (seen) {
            this.mailStatusMask = this.mailStatusMask and 1L.inv()
        } else {
            this.mailStatusMask = this.mailStatusMask or 1L
        }
    }

    val isImportant: Boolean
        get() = AppUtils.hasFlag(this.mailStatusMask, 2L)

    val isReserveMailWait: Boolean
        get() = AppUtils.hasFlag(this.mailStatusMask, 4096L)

    val isForged: Boolean
        get() = AppUtils.hasFlag(this.mailStatusMask, 256L)

    val isExternalMail: Boolean
        get() = AppUtils.hasFlag(this.mailStatusMask, 8L)

    /**
     * The bit 2^31 is written as a Long literal; as an Int it would be negative.
     */
    val isTooLargeMail: Boolean
        get() = AppUtils.hasFlag(this.mailStatusMask, 2147483648L)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SMessage) return false
        // Must stay in step with hashCode, which hashes the same six fields.
        return (AppUtils.isEqualNullSafe(accountId, other.accountId)
                && AppUtils.isEqualNullSafe(folderId, other.folderId)
                && AppUtils.isEqualNullSafe(mailId, other.mailId)
                && AppUtils.isEqualNullSafe(uid, other.uid)
                && AppUtils.isEqualNullSafe(pop3Uid, other.pop3Uid)
                && AppUtils.isEqualNullSafe(subject, other.subject))
    }

    override fun hashCode(): Int {
        val mArray = arrayOf<Any?>(
            accountId,
            folderId,
            mailId,
            uid,
            pop3Uid,
            subject
        )
        return Arrays.hashCode(mArray)
    }

    override fun toString(): String {
        if (MailApplication.debugForceLog) {
            // Debug output may load the folder through getFolderIfEmptyUpdate and cache it on this
            // message, so logging can touch the database.
            val tempFolder = getFolderIfEmptyUpdate()
            val folderName = if (tempFolder != null) tempFolder.toString() else "null"
            return "Message(" + id + ", " + folderName + ", " + mailId + "(" + uid + ")," + Logger2.maskString(
                subject
            ) + " date:" + DateFormats.formatMailDate(receivedDate) + " status:" + java.lang.Long.toBinaryString(
                mailStatusMask
            ) + ")"
        } else {
            return "Message(" + id + ", " + folderId + ", " + mailId + "(" + uid + ")," + Logger2.maskString(
                subject
            ) + ")"
        }
    }

    /**
     * Copies every field directly, private caches included, bypassing the setter filters: a 0 date
     * or a null spamLinkHashCode is copied as-is. The folder reference is shared, not copied.
     */
    fun update(message: SMessage) {
        id = message.id
        accountId = message.accountId
        folderId = message.folderId
        uid = message.uid
        pop3Uid = message.pop3Uid
        mailId = message.mailId
        threadId = message.threadId
        msgId = message.msgId
        references = message.references
        inReplyTo = message.inReplyTo
        subject = message.subject
        displaySubject = message.displaySubject
        sentDate = message.sentDate
        receivedDate = message.receivedDate
        receivedDateFromHeader = message.receivedDateFromHeader
        from = message.from
        to = message.to
        cc = message.cc
        bcc = message.bcc
        replyTo = message.replyTo
        previewTextLong = message.previewTextLong
        previewText = message.previewText
        attachmentCount = message.attachmentCount
        downloaded = message.downloaded
        fullDownloaded = message.fullDownloaded
        displayFrom = message.displayFrom
        displayTo = message.displayTo
        folder = message.folder
        originCode = message.originCode
        whySpam = message.whySpam
        spamLinkHashCode = message.spamLinkHashCode
        size = message.size
        receivedSpf = message.receivedSpf
        isPretend = message.isPretend
        mailStatusMask = message.mailStatusMask
    }

    val emailAddressTo: String?
        /**
         * @return 여러명 중에 첫번째 TO 수신자의 주소를 읽어 온다.
         */
        get() = MailStringUtils.getFirstAddress(this.to)

    val addressFrom: String?
        /**
         * @return 첫번째 FROM 의 주소 반환
         */
        get() {
            return MailStringUtils.getFirstAddress(this.from)
        }

    fun getFolderIfEmptyUpdate(): SFolder? {
        // Loaded lazily. DaumSentNotiMessage gets a new DaumSentNotiFolder tied to its account.
        // Other messages look up folderId through MailDao.FOURTH_INSTANCE, which must be non-null;
        // a null result is retried on the next call.
        if (this.folder == null) {
            if (this is DaumSentNotiMessage) {
                this.folder = DaumSentNotiFolder()
                this.folder!!.setAccountId(this.accountId)
            } else {
                this.folder = MailDao.FOURTH_INSTANCE!!.getFolder(
                    MailUtils.getApplicationInstance(),
                    this.folderId
                )
            }
        }

        return this.folder
    }

    /**
     * Null becomes "" and other values are trimmed.
     */
    fun setSpamLinkHashCode(hashCode: String?) {
        var spamLinkHashCode: String? = hashCode
        spamLinkHashCode = spamLinkHashCode ?: ""
        this.spamLinkHashCode = spamLinkHashCode.trim { it <= ' ' }
    }

    val isSeen: Boolean
        get() = !AppUtils.hasFlag(this.mailStatusMask, 1L)

    open val receivedDateForUI: Long
        get() {
            // A header date of 0 counts as missing and falls back to receivedDate.
            if (0L != this.receivedDateFromHeader) return this.receivedDateFromHeader
            return this.receivedDate
        }

    /**
     * Returns true when the SPF result starts with "pass", or when originCode is "A" (any case)
     * and SPF is neither fail nor softfail; either way a forged message returns false. For
     * example, SPF "" with originCode "a" passes unless forged, while SPF "softfail" with
     * originCode "A" fails.
     */
    open fun isSPFPassed(): Boolean {
        if (!TextUtils.isEmpty(receivedSpf) && receivedSpf!!.startsWith("pass")) {
            return !isForged
        }

        if (originCode != null && !isSpfSoftFail && !isSPFFail && originCode.equals(
                "A",
                ignoreCase = true
            )
        ) {
            return !isForged
        }

        Logger2.warn(
            TAG, "originCode:" + originCode
                    + " isForged:" + isForged
                    + " spf:" + receivedSpf
                    + " from:" + Logger2.maskString(displayFrom)
                    + " sub:" + Logger2.maskString(getDisplaySubject())
        )

        return false
    }

    /**
     * "발송자 이메일 주소" 의 SPF 인증을 실패한 경우
     */
    open val isSPFFail: Boolean
        get() = !TextUtils.isEmpty(receivedSpf) && receivedSpf!!.trim { it <= ' ' }.lowercase(
            Locale.getDefault()
        ).startsWith("fail")

    /**
     * "softfail" does not start with "fail", so isSPFFail and this property never both hold for
     * the same value.
     */
    val isSpfSoftFail: Boolean
        get() = !TextUtils.isEmpty(receivedSpf) && receivedSpf!!.trim { it <= ' ' }.lowercase(
            Locale.getDefault()
        ).startsWith("softfail")

    /**
     * Reads the display subject, so a blank subject is tested against the no-title text, never
     * null.
     */
    open val isADSubject: Boolean
        get() = (getDisplaySubject()!!.trim { it <= ' ' }.startsWith("(광고)")
                || getDisplaySubject()!!.trim { it <= ' ' }.startsWith("[광고]"))

    val isDownloaded: Boolean
        /**
         * 본문의 내용이 존재하는지 반환
         *
         * @return
         */
        get() = downloaded

    fun setDownloaded(downloaded: Boolean) {
        this.downloaded = downloaded
    }

    val isFullDownloaded: Boolean
        get() = fullDownloaded

    fun setFullDownloaded(fullDownloaded: Boolean) {
        this.fullDownloaded = fullDownloaded
    }

    /**
     * e.g. account 3 with mailId "abc" gives "3_abc_"; a null mailId gives "3_null_".
     */
    open val downloadFilePrefix: String
        get() {
            val accountId = this.accountId
            val mailId = this.mailId
            return "${accountId}_${mailId}_"
        }

    /**
     * Uses the row id instead of mailId, e.g. account 3 with row 42 gives "3_42_".
     */
    open val downloadFilePrefixWithRowId: String
        get() {
            val accountId = this.accountId
            val id = this.id
            return "${accountId}_${id}_"
        }

    open fun getPreviewText(): String? {
        return previewText
    }

    /**
     * @return previewText 값을 반환한다. 값이 비어 있을 경우 본문이 다운로드 된 상태면 대체 문구를 반환함.
     */
    val previewTextWithDefault: String?
        get() {
            if (TextUtils.isEmpty(previewText) && isDownloaded) {
                return MailUtils.getApplicationInstance()
                    .getString(R.string.message_list_content_empty)
            }
            return previewText
        }

    open fun getThreadId(): Long {
        // 0 means no thread was assigned, so the message stands as its own thread, keyed by its
        // row id.
        return if (threadId == 0L) id else threadId
    }

    open fun setThreadId(threadId: Long) {
        this.threadId = threadId
    }

    open fun hasAttachment(): Boolean {
        // Either the attachment bit or a positive attachment count is enough.
        return AppUtils.hasFlag(this.mailStatusMask, 4L)
                || attachmentCount > 0
    }

    companion object {
        private const val serialVersionUID: Long = -4809498246410313672L
        private const val TAG = "SMessage"
        /**
         * Length limit applied by setPreviewText before filtering.
         */
        private const val PREVIEW_MAX_LENGTH: Int = 100

        @JvmStatic
        fun compare(ne: SMessage, other: SMessage): Int {
            try {
                val newerReceivedDate = ne.getReceivedDate()
                val olderReceivedDate = other.getReceivedDate()
                val compareResultThreadId = olderReceivedDate.compareTo(newerReceivedDate)
                if (compareResultThreadId == 0) {
                    val mailIdNewer = ne.mailId
                    val mailIdOlder = other.mailId
                    if (mailIdNewer != null && mailIdOlder != null) {
                        return mailIdOlder.compareTo(mailIdNewer)
                    } else {
                        val uidNewer = ne.getUid()
                        val uidOlder = other.getUid()
                        return java.lang.Long.compare(uidOlder, uidNewer)
                    }
                } else {
                    return compareResultThreadId
                }
            } catch (e: Exception) {
                Logger2.writeCrashReport(TAG, "sortMessageListByReceivedDateAndMailId", e)
                return 0
            }
        }
    }
}
