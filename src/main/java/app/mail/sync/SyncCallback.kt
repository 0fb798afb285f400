package app.mail.sync

import mail.sync.SyncError

/**
 * Progress and result of syncing one folder's message list: a page synced, the local query done,
 * a failure, and the end of the sync. mailbox is the folder the list belongs to.
 */
interface SyncCallback {
    fun onSyncProgress(syncList: List<*>, mailbox: Any?)

    fun onQueryDone(list: List<*>, folder: Any?)

    fun onSyncError(error: SyncError?)

    fun onSyncDone(list: List<*>, mailbox: Any?)
}
