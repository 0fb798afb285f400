/*
 * Classifies mail folders into numeric codes, string keys and fixed groups of ids.
 * resolveFolderType maps a server-side folder id to an integer code. It uses one set of rules when
 * isIncomingCinnamon is true and another for the remaining accounts. getFolderKey falls back
 * through getFolderTypeName to turn a folder object into a string key. The id-list methods build
 * fixed class lists and convert each class through SFolderFactory.idOf at call time, so their
 * contents follow that factory's numbering. No member holds mutable state, so calls can be made in
 * any order.
 */
package app.folder

import app.folder2.SFolderFactory
import net.daum.android.mail.legacy.model.Account
import net.daum.android.mail.legacy.model.folder.AllFolder
import net.daum.android.mail.legacy.model.folder.ArchiveFolder
import net.daum.android.mail.legacy.model.folder.AttachFolder
import net.daum.android.mail.legacy.model.folder.DraftsFolder
import net.daum.android.mail.legacy.model.folder.ImportantFolder
import net.daum.android.mail.legacy.model.folder.InboxFolder
import net.daum.android.mail.legacy.model.folder.SearchFolder
import net.daum.android.mail.legacy.model.folder.SelfFolder
import net.daum.android.mail.legacy.model.folder.SentFolder
import net.daum.android.mail.legacy.model.folder.SpamFolder
import net.daum.android.mail.legacy.model.folder.TrashFolder
import net.daum.android.mail.legacy.model.folder.UnreadFolder
import net.daum.android.mail.legacy.model.folder.UserFolder
import net.daum.android.mail.legacy.model.folder.base.SFolder
import net.daum.android.mail.legacy.model.folder.daum.CinnamonBillFolder
import net.daum.android.mail.legacy.model.folder.daum.CinnamonPromotionFolder
import net.daum.android.mail.legacy.model.folder.daum.CinnamonShoppingFolder
import net.daum.android.mail.legacy.model.folder.daum.CinnamonSocialFolder
import net.daum.android.mail.legacy.model.folder.daum.DaumAllFolder
import net.daum.android.mail.legacy.model.folder.daum.DaumAttachFolder
import net.daum.android.mail.legacy.model.folder.daum.DaumCafeFolder
import net.daum.android.mail.legacy.model.folder.daum.DaumImportantFolder
import net.daum.android.mail.legacy.model.folder.daum.DaumInvoiceFolder
import net.daum.android.mail.legacy.model.folder.daum.DaumReserveFolder
import net.daum.android.mail.legacy.model.folder.daum.DaumScrapFolder
import net.daum.android.mail.legacy.model.folder.daum.DaumSearchFolder
import net.daum.android.mail.legacy.model.folder.daum.DaumSelfFolder
import net.daum.android.mail.legacy.model.folder.daum.DaumSentFolder
import net.daum.android.mail.legacy.model.folder.daum.DaumSentNotiFolder
import net.daum.android.mail.legacy.model.folder.daum.DaumSpamFolder
import net.daum.android.mail.legacy.model.folder.daum.DaumUnreadFolder

object FolderTypes {
    // Maps a server folder id or name to a folder type code; the name lists apply only to non-Cinnamon accounts.
    fun resolveFolderType(account: Account, id: String): Int {
        // Read once and used by both account-specific blocks below. The rules run top to bottom,
        // and the first match returns.
        val incomingCinnamon = account.isIncomingCinnamon()
        if (incomingCinnamon) {
            // All comparisons ignore case, so on a Cinnamon account "Reserve" and "RESERVE" both
            // return 13.
            if (listOf("예약편지함", "reserve").any { id.equals(it, true) }) return 13
            if (listOf("내게쓴편지함", "mine").any { id.equals(it, true) }) return 12
            if (listOf("스크랩함", "scrap").any { id.equals(it, true) }) return 14
            if (id.equals("invoice", true)) return 79
            if (id.equals("cafe", true)) return 78
            if (id.equals("bill", true)) return 74
            if (id.equals("shopping", true)) return 75
            if (id.equals("social", true)) return 76
            if (id.equals("promotion", true)) return 77
            // These three ids give different codes for each account kind. On Cinnamon accounts,
            // "spam", "sent" and "trash" stop here with 4, 2 and 3. On other accounts they fall
            // through to the lists below, so "Sent" returns 106 and "spam" returns 204.
            if (id.equals("spam", true)) return 4
            if (id.equals("sent", true)) return 2
            if (id.equals("trash", true)) return 3
        }
        // Applies to both account kinds, so "INBOX" yields 1 either way.
        if (id.equals("inbox", true)) return 1

        if (!incomingCinnamon) {
            // The doubled backslash here and in the lists below is a Kotlin escape, so the
            // compared text starts with a single backslash, as in \Trash.
            if (listOf("\\trash", "trash", "deleted messages", "rubbish").any { id.equals(it, true) }) {
                return 3
            }
            if (listOf("\\sent", "sent", "sent messages", "[gmail]/보낸편지함").any { id.equals(it, true) }) {
                return 106
            }
            if (listOf("\\junk", "junk", "spam", "스팸편지함", "스팸메일함", "bulk mail", "정크 메일").any { id.equals(it, true) }) {
                return 204
            }
            if (listOf("내게쓴메일함", "내게쓴편지함", "To me").any { id.equals(it, true) }) {
                return 107
            }
        }
        // From here on the checks apply to every account, so "drafts" on a Cinnamon account also
        // returns 5.
        if (listOf("\\drafts", "drafts", "drafts").any { id.equals(it, true) }) {
            return 5
        }
        if (listOf("\\archive", "archive").any { id.equals(it, true) }) {
            return 6
        }
        // Applies only when isNaver is true; on any other account the same name falls through to
        // 11.
        if (account.isNaver() && id.equals("보관", true)) {
            return 6
        }
        // This is the default for any id that no rule above matched, such as an arbitrary custom
        // name.
        return 11
    }

    /**
     * Builds a new mutable list on each call, so a caller may reorder or trim its copy without
     * affecting later calls.
     */
    fun getFolderClasses(): List<Class<out SFolder>> {
        return mutableListOf(
            InboxFolder::class.java,
            UserFolder::class.java,
            ArchiveFolder::class.java,
            SelfFolder::class.java,
            DaumSelfFolder::class.java,
            DaumScrapFolder::class.java,
            DaumInvoiceFolder::class.java,
            DaumCafeFolder::class.java,
            CinnamonBillFolder::class.java,
            CinnamonShoppingFolder::class.java,
            CinnamonSocialFolder::class.java,
            CinnamonPromotionFolder::class.java
        )
    }

    /**
     * Holds the classes of getFolderClasses plus SentFolder, DaumSentFolder and DraftsFolder, each
     * converted with SFolderFactory.idOf. That gives fifteen ids in the listed order.
     */
    fun getFolderClassIds(): List<Int> {
        return listOf(
            SFolderFactory.idOf(InboxFolder::class.java),
            SFolderFactory.idOf(UserFolder::class.java),
            SFolderFactory.idOf(ArchiveFolder::class.java),
            SFolderFactory.idOf(SelfFolder::class.java),
            SFolderFactory.idOf(DaumSelfFolder::class.java),
            SFolderFactory.idOf(SentFolder::class.java),
            SFolderFactory.idOf(DaumSentFolder::class.java),
            SFolderFactory.idOf(DaumScrapFolder::class.java),
            SFolderFactory.idOf(DaumInvoiceFolder::class.java),
            SFolderFactory.idOf(DaumCafeFolder::class.java),
            SFolderFactory.idOf(CinnamonBillFolder::class.java),
            SFolderFactory.idOf(CinnamonShoppingFolder::class.java),
            SFolderFactory.idOf(CinnamonSocialFolder::class.java),
            SFolderFactory.idOf(CinnamonPromotionFolder::class.java),
            SFolderFactory.idOf(DraftsFolder::class.java)
        )
    }

    /**
     * This read-only list is built once, when the object is first initialized, and holds Korean
     * and English folder names side by side.
     */
    val folderNames = listOf(
        "전체메일",
        "받은메일함",
        "받은편지함",
        "내게쓴메일함",
        "내게쓴편지함",
        "보낸메일함",
        "보낸편지함",
        "임시보관함",
        "예약메일함",
        "예약편지함",
        "휴지통",
        "청구서함",
        "스크랩함",
        "카페메일함",
        "카페편지함",
        "보관메일함",
        "Archive",
        "청구서",
        "쇼핑",
        "소셜",
        "프로모션",
        "스팸편지함",
        "스팸메일함",
        "스팸편지보관함",
        "스팸함",
        "All Mail",
        "Inbox",
        "To Me",
        "Sent",
        "Drafts",
        "Scheduled",
        "Trash",
        "Bills",
        "Scrap",
        "Cafe Mail",
        "Archive",
        "Shopping",
        "Social",
        "Promotions",
        "Spam"
    )

    /**
     * Returns the first available key in a fixed order: "NULL" for null, "USER" for a UserFolder,
     * then the getFolderTypeName result, then the folder's own id, and finally its class simple
     * name. For example, a DaumCafeFolder gives "CAFE", while an unlisted subclass with folderId
     * "42" gives "42".
     */
    fun getFolderKey(folder: SFolder?): String {
        if (folder == null) {
            return "NULL"
        }
        if (folder is UserFolder) {
            return "USER"
        }
        val typeName = getFolderTypeName(folder)
        if (typeName != null) {
            return typeName
        }
        // A null id and an empty id both fall back to the class simple name.
        return if (folder.folderId.isNullOrEmpty()) {
            folder.javaClass.simpleName
        } else {
            folder.folderId
        }
    }

    /**
     * Branches are tested top to bottom, and the first match wins. The Daum-specific and generic
     * variants of the same folder share one name. Null is returned for any class not listed, which
     * leaves getFolderKey to choose a fallback.
     */
    fun getFolderTypeName(folder: SFolder): String? {
        return when {
            folder is DaumAllFolder || folder is AllFolder -> "ALL"
            folder is DaumUnreadFolder || folder is UnreadFolder -> "UNREAD"
            folder is DaumImportantFolder || folder is ImportantFolder -> "STAR"
            folder is DaumAttachFolder || folder is AttachFolder -> "ATTACH"
            folder is InboxFolder -> "INBOX"
            folder is DaumSentFolder || folder is SentFolder -> "SENT"
            folder is DaumSpamFolder || folder is SpamFolder -> "SPAM"
            folder is DaumSearchFolder || folder is SearchFolder -> "SEARCH"
            folder is DaumScrapFolder -> "SCRAP"
            folder is DaumSentNotiFolder -> "SENTNOTI"
            folder is DaumReserveFolder -> "RESERVATION"
            folder is DaumSelfFolder -> "SELF"
            folder is DaumInvoiceFolder -> "INVOICE"
            folder is DaumCafeFolder -> "CAFE"
            folder is CinnamonBillFolder -> "BILL"
            folder is CinnamonShoppingFolder -> "SHOPPING"
            folder is CinnamonSocialFolder -> "SOCIAL"
            folder is CinnamonPromotionFolder -> "PROMOTION"
            folder is DraftsFolder -> "DRAFT"
            folder is ArchiveFolder -> "ARCHIVE"
            folder is TrashFolder -> "TRASH"
            else -> null
        }
    }

    /**
     * Contains the same ids as getFolderClassIds except DraftsFolder, giving fourteen. They are
     * computed afresh through idOf on every call.
     */
    fun getTopFolderIds(): List<Int> {
        return listOf(
            SFolderFactory.idOf(InboxFolder::class.java),
            SFolderFactory.idOf(UserFolder::class.java),
            SFolderFactory.idOf(ArchiveFolder::class.java),
            SFolderFactory.idOf(SelfFolder::class.java),
            SFolderFactory.idOf(DaumSelfFolder::class.java),
            SFolderFactory.idOf(SentFolder::class.java),
            SFolderFactory.idOf(DaumSentFolder::class.java),
            SFolderFactory.idOf(DaumScrapFolder::class.java),
            SFolderFactory.idOf(DaumInvoiceFolder::class.java),
            SFolderFactory.idOf(DaumCafeFolder::class.java),
            SFolderFactory.idOf(CinnamonBillFolder::class.java),
            SFolderFactory.idOf(CinnamonShoppingFolder::class.java),
            SFolderFactory.idOf(CinnamonSocialFolder::class.java),
            SFolderFactory.idOf(CinnamonPromotionFolder::class.java)
        )
    }

    /**
     * Matches getFolderClasses class for class, but returns idOf values rather than Class objects.
     */
    fun getGroupFolderIds(): List<Int> {
        return listOf(
            SFolderFactory.idOf(InboxFolder::class.java),
            SFolderFactory.idOf(UserFolder::class.java),
            SFolderFactory.idOf(ArchiveFolder::class.java),
            SFolderFactory.idOf(SelfFolder::class.java),
            SFolderFactory.idOf(DaumSelfFolder::class.java),
            SFolderFactory.idOf(DaumScrapFolder::class.java),
            SFolderFactory.idOf(DaumInvoiceFolder::class.java),
            SFolderFactory.idOf(DaumCafeFolder::class.java),
            SFolderFactory.idOf(CinnamonBillFolder::class.java),
            SFolderFactory.idOf(CinnamonShoppingFolder::class.java),
            SFolderFactory.idOf(CinnamonSocialFolder::class.java),
            SFolderFactory.idOf(CinnamonPromotionFolder::class.java)
        )
    }

    /**
     * Uses exact, case-sensitive comparison against six fixed ids, so "ALL" is true and "all" is
     * false.
     */
    fun isSystemFolderId(folderId: String): Boolean {
        return "ALL" == folderId ||
            "STAR" == folderId ||
            "ATTACH" == folderId ||
            "UNREAD" == folderId ||
            "CMAIL" == folderId ||
            "SEARCH" == folderId
    }

    @JvmStatic
    fun isNormalFolderType(folderType: Int): Boolean {
        // True for every code except the nine listed. For example, 11, the default from
        // resolveFolderType, counts as normal, while 999 does not.
        return folderType != 999 &&
            folderType != 73 &&
            folderType != 72 &&
            folderType != 71 &&
            folderType != 70 &&
            folderType != 104 &&
            folderType != 103 &&
            folderType != 102 &&
            folderType != 109
    }

    @JvmStatic
    fun isSpecialFolder(folder: SFolder): Boolean {
        // Uses is checks, so instances of subclasses of these eight classes also return true.
        return folder is DaumScrapFolder ||
            folder is DaumCafeFolder ||
            folder is DaumInvoiceFolder ||
            folder is ArchiveFolder ||
            folder is CinnamonBillFolder ||
            folder is CinnamonShoppingFolder ||
            folder is CinnamonSocialFolder ||
            folder is CinnamonPromotionFolder
    }
}
