/*
 * Refreshes one mail folder's counts from the remote API and stores them. A regular folder that
 * already has a folderId is fetched directly, copied over, saved and pushed to the UI. Any other
 * folder is mapped to a fixed id if it is one of the special kinds, and a count is fetched for
 * that id. A folder with a null folderId is then matched by name against the full remote folder
 * list. get() returns the input folder, or the last remote folder whose name matched.
 */
package app.folder.sync

import android.util.Log
import android.text.TextUtils
import app.dao.MailDao
import app.folder.FolderTypes
import app.mail.util2.MailUtils
import app.ui.Logger
import app.ui.Provider
import cinnamon.api.CinnamonClient
import net.daum.android.mail.command.cinnamon.api.CinnamonAPI
import mail.sync3.AbstractSyncManager
import net.daum.android.mail.command.cinnamon.model.folder.CinnamonFolderInfo
import net.daum.android.mail.legacy.model.folder.AllFolder
import net.daum.android.mail.legacy.model.folder.AttachFolder
import net.daum.android.mail.legacy.model.folder.ImportantFolder
import net.daum.android.mail.legacy.model.folder.UnreadFolder
import net.daum.android.mail.legacy.model.folder.base.SFolder
import net.daum.android.mail.legacy.model.folder.daum.DaumAllFolder
import net.daum.android.mail.legacy.model.folder.daum.DaumAttachFolder
import net.daum.android.mail.legacy.model.folder.daum.DaumImportantFolder
import net.daum.android.mail.legacy.model.folder.daum.DaumUnreadFolder

class FolderSyncJob(
    val syncManager: CinnamonSyncManager,
    val folder: SFolder
) : Provider {

    override fun get(): Any? {
        val mgr = syncManager

        val isSpecial = folder.isSpecial
        val context = mgr.context
        val account = mgr.account

        var result: SFolder = folder

        // Special folders skip this branch even when they carry a folderId, because they are
        // resolved to fixed ids below.
        if (!isSpecial && !TextUtils.isEmpty(folder.folderId)) {
            // Regular folder that already has a folderId
            util.MailUtils.copyFolderInfo(folder, CinnamonAPI.Folder.get(account, folder.folderId))

            MailDao.FOURTH_INSTANCE.updateFolder(context, folder)

            // Send update to UI
            mgr.sendFolderSync(folder, folder.getTotalCount(), folder.getUnreadCount())
        } else {
            // Determine folderId
            val names = FolderTypes.folderNames

            // Example: a DaumUnreadFolder yields "UNREAD" whatever its own folderId is, while a
            // non-special folder reaching here has an empty folderId, so no count is fetched for
            // it.
            var folderId: String? = when {
                folder is DaumImportantFolder || folder is ImportantFolder -> "STAR"
                folder is DaumUnreadFolder || folder is UnreadFolder -> "UNREAD"
                folder is DaumAttachFolder || folder is AttachFolder -> "ATTACH"
                folder is DaumAllFolder || folder is AllFolder -> "ALL"
                else -> folder.folderId
            }

            if (!TextUtils.isEmpty(folderId)) {
                // Fetch the folder's message count
                val count = CinnamonSyncManager.fetchUnreadCount(account, folderId!!)
                // A count of 0 leaves the previous totalCount in place, so a zero result never
                // overwrites a stored value.
                if (count != 0) {
                    folder.totalCount = count
                }
            }

            // Only a null folderId starts the name lookup; an empty-string id skips it.
            if (folder.folderId == null) {
                // Fetch folder list from API
                val daumUrls = CinnamonClient.daumUrls
                val json = CinnamonAPI.Folder.list(account) as Array<CinnamonFolderInfo>
                val folders = MailUtils.createFoldersFromInfo(account, json)

                // Every remote folder with a matching name is saved and sent to the UI, not only
                // the first.
                for (f in folders) {
                    if (f.folderId != null && f.getName() == folder.name) {
                        // Match found; the last match is returned
                        f.id = folder.id
                        MailDao.FOURTH_INSTANCE.updateFolder(context, f)

                        // Log the sync info
                        Logger.printLog(Log.DEBUG, "CinnamonSyncManager",
                            "[folder sync] folder:${folder.name} info:${f.unreadCount}/${f.totalCount}"
                        )

                        // Send sync update
                        mgr.sendFolderSync(folder, f.getTotalCount(), f.getUnreadCount())
                        result = f
                    }
                }
            }
        }

        // Log the updated folder description
        Logger.printLog(Log.INFO, "CinnamonSyncManager",
            "[cinnamon sync] updated folder:" + AbstractSyncManager.describeFolder(folder)
        )

        // This is the input folder unless a name match replaced it.
        return result
    }
}
