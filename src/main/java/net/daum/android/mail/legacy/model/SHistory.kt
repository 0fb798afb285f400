/*
 * Records one mail command (move, remove, seen/unseen, flag/unflag, empty, spam, cancel spam or
 * folder create) against a source folder, along with a retry count and a creation time. Every
 * constructor ends in the (folder, commandType) one, which copies the account, the folder id and a
 * folder type code. The message constructors then add the destination, the message row ids and the
 * mail ids. When a stored row is rebuilt, setMessageIds and setMailIds parse the arrays back from
 * comma-separated text. getUids then turns the record into numeric UIDs, and equals/hashCode
 * compare array contents so that identical commands match.
 */
package net.daum.android.mail.legacy.model

import android.content.Context
import android.text.TextUtils
import app.dao.MessageDao
import app.folder.MailTextUtils
import app.folder2.SFolderFactory
import app.ui.Logger2
import java.lang.reflect.Modifier
import java.util.Objects
import net.daum.android.mail.MailApplication
import net.daum.android.mail.legacy.model.folder.base.SFolder

class SHistory {
    /**
     * Leaves every field at its default: ids 0 and both arrays null. getHistoryKey builds one of
     * these only to read static fields through reflection.
     */
    constructor() {}

    constructor(
        folder: SFolder,
        dstFolderId: Long,
        messageIds: LongArray,
        mailIds: Array<String>,
        commandType: Int
    ) : this(folder, commandType) {
        // Only this constructor and the ones that delegate to it set createAt. The bare (folder,
        // commandType) constructor leaves createAt at 0.
        this.dstFolderId = dstFolderId
        this.messageIds = messageIds
        this.mailIds = mailIds
        this.createAt = System.currentTimeMillis()
    }

    /**
     * Single-message command with no target folder, so dstFolderId becomes NONE_DST_FOLDER (-1).
     */
    constructor(folder: SFolder, messageId: Long, mailId: String, commandType: Int) : this(
        folder,
        NONE_DST_FOLDER,
        longArrayOf(messageId),
        arrayOf(mailId),
        commandType
    ) {
    }

    /**
     * Single-message command that names a target folder id.
     */
    constructor(
        folder: SFolder,
        dstId: Long,
        messageId: Long,
        mailId: String,
        commandType: Int
    ) : this(folder, dstId, longArrayOf(messageId), arrayOf(mailId), commandType) {
    }

    /**
     * Multi-message command without a target folder; both arrays are stored as given.
     */
    constructor(folder: SFolder, messageIds: LongArray, mailIds: Array<String>, commandType: Int) : this(
        folder,
        NONE_DST_FOLDER,
        messageIds,
        mailIds,
        commandType
    ) {
    }

    /**
     * folderType comes from the folder's runtime class, so two SFolder subclasses can map to
     * different codes even when they share an id.
     */
    constructor(folder: SFolder, commandType: Int) {
        folder.accountId.also { this.accountId = it }
        folder.id.also { this.folderId = it }
        SFolderFactory.idOf(folder.javaClass).also { this.folderType = it }

        this.commandType = commandType
    }

    var id: Long = 0
    var accountId: Long = 0
    var folderId: Long = 0
    var folderType = 0
    /**
     * Is 0 after the no-arg constructor and -1 (NONE_DST_FOLDER) when the command has no target.
     */
    var dstFolderId: Long = 0
    var messageIds: LongArray? = null
    var mailIds: Array<String>? = null
    var commandType = 0
    var retryCount = 0
    var createAt: Long = 0

    /**
     * Null or empty input leaves the current mailIds untouched. Otherwise each token from
     * MailTextUtils.splitComma is stored as text, in order.
     */
    fun setMailIds(commaSeparatedIds: String?) {
        if (!TextUtils.isEmpty(commaSeparatedIds)) {
            val tok = MailTextUtils.splitComma((commaSeparatedIds)!!)
            val ids = ArrayList<String>()
            for (s in tok) {
                try {
                    ids.add(s)
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                }
            }
            this.mailIds = ids.toTypedArray<String>()
        }
    }

    /**
     * The array has one slot per token, so positions line up with the input. Null or empty input
     * leaves messageIds unchanged.
     */
    fun setMessageIds(commaSeparatedIds: String?) {
        if (!TextUtils.isEmpty(commaSeparatedIds)) {
            val tok = MailTextUtils.splitComma((commaSeparatedIds)!!)
            // 숫자가 아닌 항목은 0 으로 남는다.
            val ids = LongArray(tok.size)
            for (i in tok.indices) {
                try {
                    ids[i] = tok[i].toLong()
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                }
            }
            this.messageIds = ids
        }
    }

    /**
     * Takes the UIDs from mailIds when that array has entries; otherwise it needs messageIds to be
     * non-null and loads each message row through MessageDao.
     */
    fun getUids(context: Context): LongArray {
        val uids: MutableList<Long> = ArrayList<Long>()
        if (mailIds == null || mailIds!!.size == 0) {
            for (i in messageIds!!.indices) {
                val message: SMessage? = MessageDao.INSTANCE.getMessageById(context, messageIds!![i])
                // Skips rows that no longer exist and messages whose uid is still -1, so the
                // result can be shorter than messageIds.
                if (message != null && message.getUid() != -1L) uids.add(message.getUid())
            }
        } else {
            for (s in mailIds!!) {
                try {
                    // Mail ids that do not parse as Long are dropped without notice, e.g.
                    // ["10","x","12"] gives [10, 12].
                    uids.add(s.toLong())
                } catch (ne: Exception) {
                }
            }
        }
        return if (0 < uids.size) uids.toLongArray() else LongArray(0)
    }

    /**
     * id, retryCount and createAt are left out, so a reloaded row and a freshly built command for
     * the same messages compare equal. Two null arrays also count as equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is SHistory) return false

        return (accountId == other.accountId
                && folderId == other.folderId
                && folderType == other.folderType
                && dstFolderId == other.dstFolderId
                && commandType == other.commandType
                && messageIds.contentEquals(other.messageIds)
                && mailIds.contentEquals(other.mailIds))
    }

    override fun hashCode(): Int {
        // Hashes the same fields equals compares, which keeps the two consistent for hash-based
        // collections.
        var result = Objects.hash(accountId, folderId, folderType, dstFolderId, commandType)
        result = 31 * result + messageIds.contentHashCode()
        result = 31 * result + mailIds.contentHashCode()
        return result
    }

    override fun toString(): String {
        val messageList = StringBuffer()
        val mailList = StringBuffer()
        // The id lists are filled only when debugForceLog is on; otherwise both print as [].
        if (MailApplication.debugForceLog) {
            try {
                for (messageId in messageIds!!.iterator()) {
                    messageList.append(messageId).append(",")
                }
                // Removes the trailing comma. If messageIds is null or empty, the exception from
                // !! or deleteCharAt(-1) is caught and the list stays empty.
                messageList.deleteCharAt(messageList.length - 1)
            } catch (e: Exception) {
            }
            try {
                val it = mailIds!!.iterator()
                while (it.hasNext()) {
                    val mailId = it.next()
                    mailList.append(mailId).append(",")
                }
                mailList.deleteCharAt(mailList.length - 1)
            } catch (e: Exception) {
            }
        }

        val sb = StringBuilder()
        sb.append("DHistory [id=").append(this.id)
        sb.append(", accountId=").append(this.accountId)
        sb.append(", folderId=").append(this.folderId)
        sb.append(", folderType=").append(this.folderType)
        sb.append(", dstFolderId=").append(this.dstFolderId)
        sb.append(", mailId=[").append(mailList.toString()).append("]")
        sb.append(", messageId=[").append(messageList.toString()).append("]")
        sb.append(", commandType=").append(this.commandType)
        sb.append(", retryCount=").append(this.retryCount).append("]")
        return sb.toString()
    }


    companion object {
        /**
         * 86,400,000 milliseconds.
         */
        const val MAX_DURATION_TIME: Int = 24 * 60 * 60 * 1000 // 24시간으로 설정 한다.

        const val COMMAND_MOVE: Int = 1 // 이동
        const val COMMAND_REMOVE: Int = 2 // 삭제
        const val COMMAND_SEEN: Int = 3 // 읽음
        const val COMMAND_UNSEEN: Int = 4 // 읽지않음
        const val COMMAND_FLAG: Int = 5 // 중요메일설정
        const val COMMAND_UNFLAG: Int = 6 // 중요메일해제
        const val COMMAND_EMPTY: Int = 7 // 비우기

        const val COMMAND_SPAM: Int = 8 // 스팸처리
        const val COMMAND_CANCEL_SPAM: Int = 9 // 스팸해제

        const val COMMAND_FOLDER_CREATE: Int = 10 // 폴더생성

        const val MAX_RETRY_COUNT: Int = 2
        private const val TAG = "SHistory"
        /**
         * Destination value stored by the constructors that take no target folder.
         */
        const val NONE_DST_FOLDER: Long = -1

        @JvmStatic
        fun getHistoryKey(type: Int): String {
            if (MailApplication.debugForceLog) {
                val fields = SHistory::class.java.fields
                val history = SHistory()
                for (field in fields) {
                    try {
                        if (Modifier.isStatic(field.modifiers)
                            && (field.type == Int::class.javaPrimitiveType)
                        ) {
                            val typeValue = field.getInt(history)
                            if (typeValue == type) {
                                return field.name
                            }
                        }
                    } catch (e: IllegalArgumentException) {
                        Logger2.error(TAG, "getHistoryKey", e)
                    } catch (e: IllegalAccessException) {
                        Logger2.error(TAG, "getHistoryKey", e)
                    }
                }
            }
            return "history:$type"
        }
    }
}
