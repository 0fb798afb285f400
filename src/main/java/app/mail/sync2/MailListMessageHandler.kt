/*
 * Restarts a folder sync when the message callback receives what == 2 and ignores every other
 * message. The folder is re-read from the DAO by its class for the view model's account, so a
 * stored instance is used when one exists and the constructor's folder is the fallback. The sync
 * result goes through a SyncCallbackWrapper around the fragment and listener.
 */
package app.mail.sync2

import android.app.Application
import android.os.Message
import app.dao.MailDao
import app.sync.MessageCallback
import app.mail.sync.ListUpdateHolder
import app.mail.sync.SyncCallback
import app.mail.sync.SyncCallbackWrapper
import net.daum.android.mail.legacy.model.folder.base.SFolder
import net.daum.android.mail.list.BaseMessageListFragment
import net.daum.android.mail.list.MailListViewModel
import v4.AdRenderer

class MailListMessageHandler(
    private val viewModel:MailListViewModel,
    private val folder: SFolder,
    private val navigateto: Int,
    private val folderCount: Int,
    private val isSplash: Boolean,
    private val isShortcut: Boolean,
    private val fragment: BaseMessageListFragment,
    private val listener: SyncCallback
    ) : MessageCallback {
    override fun onMessage(message: Message) {
        if (message.what == 2) {
            val application: Application = viewModel.getApplication()
            var folder2: SFolder? = MailDao.DEFAULT_INSTANCE.getFolderByType(application.applicationContext, viewModel.account.id, folder.javaClass)
            if (folder2 == null) folder2 = folder
            // The renderer carries the navigation target, the folder count and the splash flag.
            // The shortcut flag is set separately before syncFolder receives it.
            val o = AdRenderer(folder2, navigateto, folderCount, isSplash)
            o.isShortcut = isShortcut

            ListUpdateHolder.instance.syncFolder(o, viewModel.account, SyncCallbackWrapper(0, fragment, listener))

        }
    }
}
