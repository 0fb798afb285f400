package app.mail.util2

import android.content.Context
import app.folder2.SFolderFactory
import app.mail.sync.UISyncManager
import net.daum.android.mail.legacy.model.Account
import net.daum.android.mail.legacy.model.folder.UnreadFolder
import net.daum.android.mail.legacy.model.folder.base.SFolder
import net.daum.android.mail.legacy.model.folder.daum.DaumUnreadFolder

/**
 * Builds the virtual folders of a folder list (all, unread, starred, with attachments): new,
 * unstored instances of the account with their current counts.
 */
object FolderUtils {

    /**
     * A new folder of the class for the account, its total taken from the messages stored
     * locally (or the server's count kept in the settings). An unread folder's unread count is
     * its total.
     */
    @JvmStatic
    fun createFolderWithCounts(context: Context, account: Account, folderClass: Class<out SFolder>): SFolder {
        val folder = SFolderFactory.instantiate(folderClass)
        folder.accountId = account.id
        val total = UISyncManager.getFolderTotalCount(context, account, folder)
        folder.totalCount = total
        if (folder is UnreadFolder || folder is DaumUnreadFolder) {
            folder.unreadCount = total
        }
        return folder
    }
}
