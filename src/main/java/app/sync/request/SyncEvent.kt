/*
 * Wraps a Bundle describing a sync request or response and reads its fields once, at construction,
 * into typed properties. Absent keys become sentinels: -2 for the account, -1 for the numbers and
 * an empty array for message ids. toString builds a log line that leaves out most fields still at
 * -1. In debug logging mode it also looks up the account to mask its email and to describe the
 * folder and message ids.
 */
package app.sync.request

import android.os.Bundle
import app.folder2.SFolderFactory
import app.mail.util.MailUtils
import app.view.animation.ValueMapper
import app.view.animation.mapJoinArrayOrEmpty
import app.view.animation.maskEmail
import net.daum.android.mail.MailApplication

/**
 * Only startIndex and requestMessageCount are mutable, and toString reads their current values, so
 * later changes show up in the log but are not written back to the bundle.
 */
class SyncEvent(val bundle: Bundle) {

    val accountId: Long = if (bundle.containsKey("accountId")) {
        bundle.getLong("accountId")
    } else -2
    /**
     * Codes 0 to 16 map in order to the request and response types; any other value, including the
     * -1 used for a missing key, gives TYPE_UNKNOWN. For example, 3 yields TYPE_REQ_SYNC_FOLDER.
     */
    val syncType: SyncMessageType = (if (bundle.containsKey("syncType")) {
        bundle.getInt("syncType")
    } else -1).let { type ->
        when (type) {
            0 -> SyncMessageType.TYPE_REQ_SYNC_ALL
            1 -> SyncMessageType.TYPE_REQ_SYNC_FOLDER_LIST
            2 -> SyncMessageType.TYPE_REQ_SYNC_HISTORY
            3 -> SyncMessageType.TYPE_REQ_SYNC_FOLDER
            4 -> SyncMessageType.TYPE_REQ_PUSH
            5 -> SyncMessageType.TYPE_REQ_IMAP_IDLE
            6 -> SyncMessageType.TYPE_REQ_WIDGET
            7 -> SyncMessageType.TYPE_REQ_DOWNLOAD_MESSAGE
            8 -> SyncMessageType.TYPE_REQ_DOWNLOAD_ATTACHMENT
            9 -> SyncMessageType.TYPE_REQ_DOWNLOAD_INLINE_ATTACHMENT
            10 -> SyncMessageType.TYPE_RSP_BASIC
            11 -> SyncMessageType.TYPE_RSP_FOLDER_INFO
            12 -> SyncMessageType.TYPE_RSP_FOLDER_CHANGE
            13 -> SyncMessageType.TYPE_RSP_MESSAGE_CHANGE
            14 -> SyncMessageType.TYPE_RSP_MESSAGE_DOWNLOAD
            15 -> SyncMessageType.TYPE_RSP_LIST_CHANGED
            16 -> SyncMessageType.TYPE_RSP_SYNC_FAIL_ERROR
            else -> SyncMessageType.TYPE_UNKNOWN
        }
    }

    @JvmField
    val folderId: Long = if (bundle.containsKey("folderId")) {
        bundle.getLong("folderId")
    } else -1
    @JvmField
    val folderType: Int = if (bundle.containsKey("folderType")) {
        bundle.getInt("folderType")
    } else -1
    /**
     * A missing key gives an empty array, while a key present with a null value gives null, which
     * toString checks for.
     */
    val messageIds: LongArray? = if (bundle.containsKey("messageIds")) {
        bundle.getLongArray("messageIds")
    } else LongArray(0)
    @JvmField
    var startIndex: Int = if (bundle.containsKey("startIndex")) {
        bundle.getInt("startIndex")
    } else -1

    @JvmField
    var requestMessageCount: Int = if (bundle.containsKey("requestMessageCount")) {
        bundle.getInt("requestMessageCount")
    } else -1
    val totalCount: Int = if (bundle.containsKey("totalCount")) {
        bundle.getInt("totalCount")
    } else -1
    val unreadCount: Int = if (bundle.containsKey("unreadCount")) {
        bundle.getInt("unreadCount")
    } else -1

    init {
        if (bundle.containsKey("auth_fail_reason_code")) {
            bundle.getLong("auth_fail_reason_code")
        }
    }

    /**
     * Read from the bundle on each access rather than cached; a missing or null message becomes an
     * empty string, which toString omits.
     */
    val authFailReasonMessage: String
        get() {
            return bundle.getString("auth_fail_reason_message").orEmpty()
        }

    override fun toString(): String {
        val account = if (MailApplication.debugForceLog) {
            app.util3.MailUtils.getAccountManager().getAccountById(accountId)
        } else null
        // Without debug logging account is null, so the raw accountId is printed; with it, the
        // masked email is used when the account and its email are found.
        val idOrMasked = account?.email?.maskEmail() ?: accountId
        val formattedFolder =
            if (MailApplication.debugForceLog && folderId != -1L) {
                "folder:[${MailUtils.getDebugFolder(
                    MailApplication.getInstance(),
                    account,
                    folderId,
                    SFolderFactory.classFor(folderType)
                )}] "
            } else {
                (if (folderId != -1L) "folderId:$folderId " else "") +
                    (if (folderType != -1) "folderType:$folderType " else "")
            }
        val uidList = if (MailApplication.debugForceLog && messageIds != null && messageIds.isNotEmpty()) {
            "messageIds:" + messageIds.toTypedArray().mapJoinArrayOrEmpty { ValueMapper.TO_STRING(it) as String } + " "
        } else ""
        // A value sent as -1 looks the same as an absent key and is left out; for example,
        // startIndex 20 adds "startIndex:20 " while -1 adds nothing.
        val startIndexFmt = if (startIndex != -1) "startIndex:$startIndex " else ""
        val requestCountFmt = if (requestMessageCount != -1) "requestCount:$requestMessageCount " else ""
        val totalCountFmt = if (totalCount != -1) "totalCount:$totalCount " else ""
        val unreadCountFmt = if (unreadCount != -1) "unreadCount:$unreadCount " else ""
        val reasonMessageFmt = if (authFailReasonMessage.isNotEmpty()) {
            "errorMessage:" + authFailReasonMessage + " "
        } else ""
        return "[event][syncModel] account:" + idOrMasked +
            " type:" + syncType +
            " " + formattedFolder +
            uidList +
            startIndexFmt +
            requestCountFmt +
            totalCountFmt +
            unreadCountFmt +
            reasonMessageFmt
    }
}
