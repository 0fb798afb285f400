/*
 * Reports the final outcome of a history sync to its completion callback. It compares the
 * requester's history barrier party count with the barrier's waiting tally, which
 * SyncResultCallback raises once for each counted failure.
 */
package mail.sync;

import app.ui.Logger2;
import app.sync2.TaskBarrier;
import mail.sync2.SyncResultCallback;

public final class HistoryFinishTask implements Runnable {
    public final SyncRequester handler;
    public final SyncResultCallback callback;
    public final long id;

    /**
     * callback must not be null, because run calls it without a check.
     */
    public HistoryFinishTask(SyncRequester watchSync, SyncCompletionCallback syncCompletionCallback, long id) {
        this.handler = watchSync;
        this.callback = syncCompletionCallback;
        this.id = id;
    }

    @Override
    public final void run() {
        SyncRequester requester = this.handler;
        Logger2.debug("MailSyncHandler", "HISTORY finish");
        TaskBarrier taskBarrier = requester.historyCounter;
        int parties = taskBarrier.getParties();
        int i = taskBarrier.waiting;
        SyncResultCallback callback = this.callback;
        // every party failed
        if (parties == i) {
            // With 3 parties, waiting 3 gives onFailure with a null cause, while waiting 2 gives
            // onDone.
            callback.onFailure(this.id, null);
        } else {
            callback.onDone();
        }
    }
}
