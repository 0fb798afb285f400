package folders

import android.content.Context
import app.dao.MailDao
import app.folder2.SFolderFactory
import app.util.Extensions
import net.daum.android.mail.legacy.model.Account
import net.daum.android.mail.legacy.model.folder.DraftsFolder
import net.daum.android.mail.legacy.model.folder.InboxFolder
import net.daum.android.mail.legacy.model.folder.TrashFolder
import net.daum.android.mail.legacy.model.folder.base.SFolder
import net.daum.android.mail.legacy.model.folder.daum.DaumAllFolder
import net.daum.android.mail.legacy.model.folder.daum.DaumAttachFolder
import net.daum.android.mail.legacy.model.folder.daum.DaumImportantFolder
import net.daum.android.mail.legacy.model.folder.daum.DaumSelfFolder
import net.daum.android.mail.legacy.model.folder.daum.DaumSentFolder
import net.daum.android.mail.legacy.model.folder.daum.DaumSentNotiFolder
import net.daum.android.mail.legacy.model.folder.daum.DaumUnreadFolder

/**
 * Finds the folder that a mail scheme or interface request names.
 */
object FolderFinder {

    /**
     * 'CMAIL', 'UNREAD', 'ALL', 'ATTACH' and 'STAR' are virtual folder ids of the mail server; they
     * become local virtual (or combined) folder objects. 'INBOX', 'SENT', 'TRASH', 'MINE' and
     * 'DRAFT' are the account's stored system folders; any other id is looked up as a stored
     * server folder id of the account. When that finds nothing, the folder named defaultFolderName
     * is used. A null account always gives null.
     */
    @JvmStatic
    fun findFolder(context: Context, account: Account?, daumFolderId: String?, defaultFolderName: String): SFolder? {
        if (account == null) {
            return null
        }
        val dao = MailDao.DEFAULT_INSTANCE
        val folder: SFolder? = when (daumFolderId) {
            "CMAIL" -> {
                // Built directly from the class: only its account id is set.
                val sentNoti = SFolderFactory.instantiate(DaumSentNotiFolder::class.java)
                sentNoti.setAccountId(account.id)
                sentNoti
            }
            "UNREAD" -> Extensions.findFolder(context, account, 0L, DaumUnreadFolder::class.java)
            "ALL" -> Extensions.findFolder(context, account, 0L, DaumAllFolder::class.java)
            "ATTACH" -> Extensions.findFolder(context, account, 0L, DaumAttachFolder::class.java)
            "STAR" -> Extensions.findFolder(context, account, 0L, DaumImportantFolder::class.java)
            "INBOX" -> dao.getFolderByType(context, account.id, InboxFolder::class.java)
            "SENT" -> dao.getFolderByType(context, account.id, DaumSentFolder::class.java)
            "TRASH" -> dao.getFolderByType(context, account.id, TrashFolder::class.java)
            "MINE" -> dao.getFolderByType(context, account.id, DaumSelfFolder::class.java)
            "DRAFT" -> dao.getFolderByType(context, account.id, DraftsFolder::class.java)
            else -> dao.getFolderByFolderId(context, daumFolderId, account.id)
        }
        // invalid folder id
        return folder ?: dao.getFolderByName(context, defaultFolderName, account.id)
    }
}
