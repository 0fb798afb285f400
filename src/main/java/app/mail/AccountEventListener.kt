package app.mail

import task.dispatch.DispatchRunnable
import app.folder.AppExecutor
import app.folder.EventType
import app.sync.request.SyncEvent
import mail.sync.SyncResultCode
import app.mail.sync.SyncListener
import net.daum.android.mail.legacy.model.Account

/**
 * Bridges sync callbacks to side menu refreshes. Every reaction is posted through
 * postReduceFolderUpdate under the view model's own key; result, progress and error events are ignored.
 */
class AccountEventListener(val viewModel: SideMenuViewModel, val account: Account) : SyncListener {

    /**
     * The raw event is forwarded to a dispatch runnable rather than turned into a
     * FolderChangedTask.
     */
    override fun onMessageUpdate(event: SyncEvent) {
        AppExecutor.postReduceFolderUpdate(viewModel.jobKey(EventType.REDUCE_TOO_MANY_FOLDER_UPDATED_EVENT), DispatchRunnable(22, event, this))
    }

    override fun onAuthFail(code: SyncResultCode, event: SyncEvent) {
    }

    override fun onFolderUpdate(event: SyncEvent) {
        AppExecutor.postReduceFolderUpdate(viewModel.jobKey(EventType.REDUCE_TOO_MANY_FOLDER_UPDATED_EVENT), FolderChangedTask(this, FolderChangedTask.Kind.FAST_SYNC))
    }

    override fun onEtcEvent(code: Int) {
    }

    override fun onMaintenanceError(t: Throwable) {
    }

    override fun onHistoryFail(event: SyncEvent) {
        AppExecutor.postReduceFolderUpdate(viewModel.jobKey(EventType.REDUCE_TOO_MANY_FOLDER_UPDATED_EVENT), FolderChangedTask(this, FolderChangedTask.Kind.LOCAL_SYNC))
    }
}
