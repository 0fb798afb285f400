/*
 * Disposable for a running sync. dispose cancels the sync manager held by the attached syncer and
 * then the pending task. isDisposed reports whether the pending task has closed or been canceled.
 */
package mail.sync;

import app.ui.Logger2;
import io.reactivex.disposables.Disposable;
import mail.sync3.AbstractSyncManager;
import mail.sync3.SyncManager;

public final class SyncObservable implements Disposable {
    public SyncManager pendingTask;
    public app.sync.SyncObservable syncer;

    @Override
    public final void dispose() {
        app.sync.SyncObservable syncer = this.syncer;
        Logger2.info("SyncObservable", "[SyncObservable life] == unsubscribe sync observable "
                + (syncer != null ? syncer.getClass().getSimpleName() : ""));
        app.sync.SyncObservable syncObservable = this.syncer;
        if (syncObservable != null) {
            // The syncer's manager is read and canceled under the syncer's own lock.
            synchronized (syncObservable) {
                SyncManager syncManager = syncObservable.syncManager;
                if (syncManager != null) {
                    syncManager.cancel();
                }
            }
        }
        SyncManager pendingTask = this.pendingTask;
        if (pendingTask != null) {
            pendingTask.cancel();
        }
    }

    @Override
    public final boolean isDisposed() {
        SyncManager syncManager = this.pendingTask;
        // A null pendingTask reads as not disposed even after the syncer was canceled, and a task
        // that is not an AbstractSyncManager throws ClassCastException.
        return syncManager != null && (((AbstractSyncManager) syncManager).closed || ((AbstractSyncManager) syncManager).isCanceled());
    }
}
