package app.mail.sync

import app.sync.request.SyncEvent
import mail.sync.SyncResultCode

/**
 * Receives the global sync events that UISyncManager hands to every registered listener. Each
 * event has an empty default, so a listener overrides only the ones it shows.
 */
interface SyncListener {
    /** Messages of a folder were synced or changed. */
    fun onMessageUpdate(model: SyncEvent) {}

    /** A folder's counts or contents changed. */
    fun onFolderUpdate(model: SyncEvent) {}

    /** The server reported maintenance. */
    fun onMaintenanceError(e: Throwable) {}

    /** Authentication failed with the given result code. */
    fun onAuthFail(code: SyncResultCode, model: SyncEvent) {}

    /** Sending queued history to the server failed. */
    fun onHistoryFail(model: SyncEvent) {}

    /** Any other global event, by its event code. */
    fun onEtcEvent(code: Int) {}
}
