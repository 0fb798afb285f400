/*
 * Relays the callbacks of one folder sync to the MailListViewModel: lists are converted through
 * the ListConverter into messageListState, and each phase is announced on syncRequests.
 * onSyncError and onSyncDone finish by calling endNotifier, after the view model has received the
 * final state or error.
 */
package app.mail.sync2

import android.util.Log
import app.folder.AppExecutor
import mail.sync.RetryPolicy
import mail.sync.SyncError
import mail.sync.SyncResultCode
import app.mail.sync.SyncCallback
import app.ui.Logger2
import app.view.animation.anyCauseMatches
import app.view.animation.reportProgress
import listener.ListConverter
import io.reactivex.subjects.BehaviorSubject
import net.daum.android.mail.legacy.model.SMessage
import net.daum.android.mail.legacy.model.folder.base.SFolder
import net.daum.android.mail.list.BaseMessageListFragment
import net.daum.android.mail.list.MailListViewModel

private const val TAG = "MailListViewModel"

/**
 * Keeps the sync parameters so a resync repeats the same folder and range; skipRetry turns off the
 * delayed resync on timeout or network errors.
 */
class SyncResultListener(
    private val folder: SFolder,
    private val viewModel: MailListViewModel,
    private val converter: ListConverter,
    private val skipRetry: Boolean,
    private val endNotifier: () -> Unit,
    private val fragment: BaseMessageListFragment,
    private val startIndex: Int,
    private val count: Int,
    private val initial: Boolean,
) : SyncCallback {

    /**
     * Intermediate lists go through reportProgress rather than onNext, and no syncRequests event
     * or endNotifier call follows, because the sync is still running.
     */
    override fun onSyncProgress(updatedList: List<*>, mailbox: Any?) {
        val name = folder.folderId ?: folder.displayName
        Logger2.printLog(Log.VERBOSE, TAG, "----- [onSyncProgress][syncAll] $name list size : ${updatedList.size}")
        (viewModel.messageListState as BehaviorSubject<List<SMessage?>>).reportProgress(converter.convert(updatedList) as List<SMessage?>)
    }

    override fun onQueryDone(updatedList: List<*>, mailbox: Any?) {
        val name = folder.folderId ?: folder.displayName
        Logger2.info(TAG, "----- [onQueryDone][syncAll] $name list size : ${updatedList.size}")
        // The locally queried list replaces the state directly, then LOCAL_SYNC_DONE marks the end
        // of the local phase; endNotifier is not called because the server phase still follows.
        viewModel.messageListState.onNext(converter.convert(updatedList) as List<SMessage?>)
        viewModel.syncRequests.onNext(SyncEvent.LOCAL_SYNC_DONE)
    }

    override fun onSyncError(syncError: SyncError?) {
        val name = folder.folderId ?: folder.displayName
        Logger2.error(TAG, "----- [onSyncError][syncAll] $name error : $syncError")
        // A null syncError has a null code and falls into the else branch, where nothing goes to
        // syncErrors but the SYNC_ERROR event and endNotifier below still run.
        when (syncError?.code) {
            SyncResultCode.SYNC_TIMEOUT, SyncResultCode.SYNC_NETWORK_ERROR -> {
                // Retry once after a delay while the list is still empty
                if (viewModel.messageList.isEmpty() && !skipRetry) {
                    // The resync runs on the main thread 1000 ms later, and only when no messages
                    // are shown yet, so a failed refresh of a populated list schedules nothing.
                    AppExecutor.runMainDelayed(1000L) {
                        viewModel.scheduleSync(fragment, folder, startIndex, count, initial, converter, true)
                    }
                }
            }

            // An ignorable error is not published to syncErrors; only the SYNC_ERROR state below
            // reports it.
            SyncResultCode.SYNC_ERROR_IGNORE -> {
            }

            // An authentication failure is published without the retry entry.
            SyncResultCode.SYNC_AUTH_ERROR -> {
                viewModel.syncErrors.onNext(syncError!!)
            }

            else -> {
                if (syncError != null) {
                    // Errors whose cause chain matches IS_RX_EXCEPTION are not published to
                    // syncErrors; only the SYNC_ERROR state reports them.
                    if (!syncError.cause.anyCauseMatches { ResultPredicate.IS_RX_EXCEPTION(it) as Boolean }) {
                        var extras = syncError.extras
                        // The extras map is created on demand and stored back on the error, so the
                        // retry lambda travels with it to whoever handles syncErrors.
                        if (extras == null) {
                            extras = HashMap<Any?, Any?>()
                            syncError.extras = extras
                        }
                        // Lets the error handler offer a manual retry
                        extras[RetryPolicy.SYNC_RETRY] = {
                            viewModel.scheduleSync(
                                fragment,
                                folder,
                                startIndex,
                                count,
                                initial,
                                converter,
                                true
                            )
                        }
                        viewModel.syncErrors.onNext(syncError)
                    }
                }
            }
        }
        // Runs for every error code, after any syncErrors emission, so subscribers see the error
        // before the end event.
        viewModel.syncRequests.onNext(SyncEvent.SYNC_ERROR)
        endNotifier()
    }

    override fun onSyncDone(updatedList: List<*>, mailbox: Any?) {
        val name = folder.folderId ?: folder.displayName
        Logger2.printLog(Log.INFO, TAG, "----- [onSyncDone][syncAll] $name list size : ${updatedList.size}")
        (viewModel.messageListState as BehaviorSubject<List<SMessage?>>).reportProgress(converter.convert(updatedList) as List<SMessage?>)
        viewModel.syncRequests.onNext(SyncEvent.SERVER_SYNC_DONE)
        endNotifier()
    }
}
