package action

import android.util.Log
import android.content.DialogInterface
import app.dao.MailDao
import app.dao.MessageDao
import app.folder.RxHelper
import app.mail.util.MailUtils
import app.ui.Logger2
import io.reactivex.Single
import mail.sync.SyncHandlerHolder
import mail.sync4.MailHelper
import net.daum.android.mail.R
import net.daum.android.mail.legacy.model.SHistory
import net.daum.android.mail.legacy.model.folder.base.SFolder
import net.daum.android.mail.sidemenu.view.FolderMenuListView

/**
 * Dialog click listener whose work is chosen by kind. Kind 17: the side menu's "empty this
 * folder" confirm (trash, spam). On the positive button the folder's mails are deleted here and
 * one empty-folder history entry per folder is recorded in the same transaction; the history
 * sync then empties the folder on the server. A combined folder stands for that folder of every
 * account. With no mail to delete only a message is shown; otherwise the menu is drawn again
 * with the new counts.
 */
class FolderAction(private val kind: Int, private val folder: SFolder, private val view: FolderMenuListView) :
    DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        when (kind) {
            17 -> if (which == DialogInterface.BUTTON_POSITIVE) {
                emptyFolder()
            }
        }
    }

    private fun emptyFolder() {
        val context = view.baseActivity.applicationContext
        val emptied = Single.fromCallable {
            val folderDao = MailDao.DEFAULT_INSTANCE
            val folders = if (folder.isCombined) {
                MailUtils.getAccountManager().getAccounts().mapNotNull { folderDao.getFolderByType(context, it.id, folder.javaClass) }
            } else {
                listOf(folder)
            }
            // The stored total counts decide: a folder counted 0 is taken as empty.
            val deletable = folders.filter { it.totalCount > 0 }
            if (deletable.isNotEmpty()) {
                val db = folderDao.getWritableDatabase(context)
                db.beginTransaction()
                try {
                    for (item in deletable) {
                        item.unreadCount = 0
                        item.totalCount = 0
                        folderDao.updateFolder(context, item)
                        MessageDao.instance.deleteMessagesInFolder(db, context, item.accountId, item.id)
                        folderDao.insertHistory(db, SHistory(item, SHistory.COMMAND_EMPTY))
                    }
                    db.setTransactionSuccessful()
                } finally {
                    db.endTransaction()
                }
                deletable.map { it.accountId }.distinct().forEach {
                    SyncHandlerHolder.instance.requestHistorySync(it, null)
                }
            }
            deletable.size
        }
        MailUtils.subscribeSingleWithLog(emptied.compose(RxHelper.applyScheudlerSingle()).doOnSuccess { count ->
            if (count == 0) {
                MailHelper.makeToast(view.baseActivity.getString(R.string.error_no_message_in_folder_format, folder.displayName)).show()
            } else {
                Logger2.printLog(Log.VERBOSE, "SideMenuFragment", "[sideMenu] emptied " + folder.displayName)
                view.refreshList()
            }
        }, "empty folder")
    }
}
