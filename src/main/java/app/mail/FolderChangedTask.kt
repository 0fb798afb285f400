/*
 * Turns folder-change notifications from AccountEventListener into a rebuild of the side menu from
 * local data. Both kinds log the change and schedule a SYNC_LOCAL SyncTask, delayed 300 ms, under
 * the view model's local-folder-list key. SideMenuViewModel.syncFolders uses the same key, so a
 * drawer open and a burst of folder events share one keyed slot.
 */
package app.mail

import android.util.Log
import app.folder.AppExecutor
import app.folder.EventType
import app.ui.Logger2

class FolderChangedTask(private val listener: AccountEventListener, private val mode: Kind) : Runnable {
    enum class Kind {
        FAST_SYNC,
        LOCAL_SYNC,
    }

    override fun run() {
        val viewModel = listener.viewModel
        when (mode) {
            Kind.LOCAL_SYNC -> {
                Logger2.printLog(Log.VERBOSE, "SideMenuFragment", "[sideMenu] onChanged")
                // The key comes from jobKey, so it is specific to this view model, and onCleared
                // cancels it.
                AppExecutor.debounceByKeyDelay(viewModel.jobKey(EventType.REDUCE_TOO_MANY_GET_LOCAL_FOLDER_LIST_CALL), 300L) {
                    SyncTask(viewModel, SyncTask.Kind.SYNC_LOCAL).run()
                }
            }
            Kind.FAST_SYNC -> {
                Logger2.printLog(Log.VERBOSE, "SideMenuFragment", "[sideMenu] onChanged")
                AppExecutor.debounceByKeyDelay(viewModel.jobKey(EventType.REDUCE_TOO_MANY_GET_LOCAL_FOLDER_LIST_CALL), 300L) {
                    SyncTask(viewModel, SyncTask.Kind.SYNC_LOCAL).run()
                }
            }
        }
    }
}
