/*
 * Holds one folder's id, type, name and mail counts as a response model, and derives the values
 * shown on screen from them. System folders take a fixed name from the id table, and both counts
 * are capped.
 */
package net.daum.android.mail.command.cinnamon.model.folder

import net.daum.android.mail.backend.model.base.BaseResponse

data class CinnamonFolderInfo(
    val id: String = "",
    val name: String = "",
    val type: String = "",
    val mailsTotal: Int = -1,
    val mailsUnread: Int = -1,
    val uidValidity: Int = -99,
    val uidNext: Int = -99
) : BaseResponse() {

    // System folders show a fixed display name when their id is known
    val displayName: String
        get() = if (type == "sys") folderIdMap[id] ?: name else name
    /**
     * The count is capped at 1500, so 2000 mails reads as 1500. The -1 default is already below
     * the cap, so it passes through unchanged.
     */
    val total: Int
        get() = minOf(mailsTotal, 1500)
    val unread: Int
        get() = minOf(mailsUnread, 1500)

    companion object {
        const val ALL_FOLDER_ID = "ALL"
        const val UNREAD_FOLDER_ID = "UNREAD"
        const val IMPORTANT_FOLDER_ID = "STAR"
        const val PROMOTION_FOLDER_ID = "PROMOTION"
        const val SHOPPING_FOLDER_ID = "SHOPPING"
        const val BILL_FOLDER_ID = "BILL"
        const val SOCIAL_FOLDER_ID = "SOCIAL"
        const val ATTACH_FOLDER_ID = "ATTACH"

        // This table is only consulted when type is "sys". Any id missing here falls back to the
        // name sent by the server.
        private val folderIdMap = mapOf(
            "INBOX" to "Inbox",
            "DRAFT" to "Drafts",
            "TRASH" to "Deleted Messages",
            "SENT" to "Sent Messages",
            "SPAM" to "스팸편지함",
            "RESERVE" to "예약편지함",
            "MINE" to "내게쓴편지함",
            "SCRAP" to "스크랩함",
            "INVOICE" to "청구서함"
        )
    }
}
