/*
 * Performs one side menu load for a view model. SYNC_LOCAL builds the menu state from stored data
 * and publishes it to the view model's menuItemResult and itemResults. SYNC_REMOTE asks the sync
 * handler for a server folder-list sync of the view model's current account, with a
 * MessageForwarder bound to the view model. Instances are scheduled by
 * SideMenuViewModel.syncFolders and FolderChangedTask.
 */
package app.mail

import android.util.Log
import app.account.actions.ConsumerCallback
import app.accounts.MessageForwarder
import sidemenu.SideMenuState
import mail.sync.SyncHandlerHolder
import app.mail.util2.MailUtils
import app.ui.Logger2
import sidemenu2.SideMenuFactory

class SyncTask(private val viewModel: SideMenuViewModel, private val kind: Kind) : Runnable {
    enum class Kind {
        SYNC_LOCAL,
        SYNC_REMOTE,
    }

    override fun run() {
        when (kind) {
            Kind.SYNC_LOCAL -> {
                Logger2.printLog(Log.VERBOSE, "SideMenuFragment", "[sideMenu] syncLocal")
                // The account is read when the task runs, not when it was scheduled.
                val menu = SideMenuFactory.buildSideMenu(viewModel.getApplication<android.app.Application>(), viewModel.account)
                // The built state is published to the view model: the menu rows read menuItemResult,
                // the list view waits on itemResults.
                val consumer = ConsumerCallback(3) {
                    // The cast assumes the built menu emits a SideMenuState. Any other value
                    // throws here.
                    viewModel.menuItemResult = it as SideMenuState
                    viewModel.itemResults.onNext(it)
                }
                // doOnSuccess only attaches the consumer. An Rx Single does no work until it is
                // subscribed.
                val result = menu.doOnSuccess(consumer)
                MailUtils.subscribeSingleWithLog(result, "syncLocal")
            }
            Kind.SYNC_REMOTE -> {
                // This only starts the request. Any result goes to the forwarder, not back through
                // this task.
                SyncHandlerHolder.instance.requestFolderListSync(
                    viewModel.account.id, MessageForwarder(
                        viewModel, 2
                    )
                )
            }
        }
    }
}
