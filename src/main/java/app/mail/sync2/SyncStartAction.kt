/*
 * Starts one folder sync when invoked with an end callback: it logs the request, emits SYNC_START,
 * then hands the view model a SyncResultListener built from the same parameters.
 */
package app.mail.sync2

import app.ui.Logger2
import listener.ListConverter
import net.daum.android.mail.legacy.model.folder.base.SFolder
import net.daum.android.mail.list.BaseMessageListFragment
import net.daum.android.mail.list.MailListViewModel

private const val TAG = "MailListViewModel"

/**
 * Publishes the sync start and syncs the folder,
 * reporting the results through a [SyncResultListener].
 */
class SyncStartAction(
    val startIndex: Int,
    val count: Int,
    private val folder: SFolder,
    private val fragment: BaseMessageListFragment,
    private val viewModel: MailListViewModel,
    private val converter: ListConverter,
    private val initial: Boolean,
    private val retry: Boolean,
) : (() -> Unit) -> Unit {

    /**
     * The endNotifier passed in is not called here; it is forwarded to the listener, which calls
     * it on error or completion.
     */
    override fun invoke(endNotifier: () -> Unit) {
        Logger2.info(
            TAG,
            StringBuilder("[syncInternal] sync ").append(folder.displayName).append("(")
                .append(folder.folderId).append(") start=")
                .append(startIndex).append(" count=").append(count).append(" init:").append(initial)
                .append(" retry:").append(retry)
                .toString()
        )
        viewModel.syncRequests.onNext(SyncEvent.SYNC_START)
        // The retry flag becomes the listener's skipRetry, so a sync that is already a retry does
        // not schedule another delayed resync on timeout or network error.
        viewModel.syncCurrentFolder(
            fragment,
            this.folder, startIndex, count, true, initial,
            SyncResultListener(folder, viewModel, converter, retry, endNotifier, fragment, startIndex, count, initial)
        )
    }
}
