package folderlookup

import android.content.Context
import app.dao.MailDao
import net.daum.android.mail.legacy.model.Account
import net.daum.android.mail.legacy.model.folder.base.SFolder

/**
 * Maps a server folder id of a listed mail to the stored folder of the account.
 */
object FolderLookup {

    /**
     * The folder being listed is used when it is the one the server names; otherwise (a virtual,
     * combined or search listing) the account's stored folder with that server id is looked up.
     * Null when the account has no such folder.
     */
    @JvmStatic
    fun findFolder(context: Context, account: Account, folder: SFolder, serverFolderId: String): SFolder? {
        if (folder.getFolderId() == serverFolderId && folder.getAccountId() == account.id) {
            return folder
        }
        return MailDao.DEFAULT_INSTANCE.getFolderByFolderId(context, serverFolderId, account.id)
    }
}
