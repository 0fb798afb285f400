/*
 * Wraps a caller's SyncResultCallback for one history sync run. Each outcome is forwarded, the
 * shared pending flag is cleared, and a run requested meanwhile is started again.
 */
package mail.sync;

import mail.sync2.SyncResultCallback;

public final class SyncCompletionCallback implements SyncResultCallback {
    public final SyncResultCallback delegate;
    public final SyncRequester handler;
    public final long startTime;

    public SyncCompletionCallback(SyncRequester watchSync, SyncResultCallback callback, long startTime) {
        this.handler = watchSync;
        this.delegate = callback;
        this.startTime = startTime;
    }

    @Override
    public final void onDone() {
        SyncResultCallback callback = this.delegate;
        if (callback != null) {
            callback.onDone();
        }
        SyncRequester.historySyncPending.set(false);
        // getAndSet clears the flag as it reads it, so any number of queued requests start one new
        // run. That run gets the caller's callback, not this wrapper.
        if (SyncRequester.historySyncRequested.getAndSet(false)) {
            this.handler.requestHistorySync(this.startTime, callback);
        }
    }

    @Override
    public final void onFailure(long historyFromIdx, Throwable throwable) {
        SyncResultCallback callback  = this.delegate;
        if (callback != null) {
            callback.onFailure(historyFromIdx, throwable);
        }
        SyncRequester.historySyncPending.set(false);
        if (SyncRequester.historySyncRequested.getAndSet(false)) {
            // After a failure, the rerun starts from historyFromIdx rather than startTime.
            this.handler.requestHistorySync(historyFromIdx, callback);
        }
    }
}
