package handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.sync.request.SyncEvent;
import mail.sync2.UISyncManager;

/**
 * Delivers a UISyncManager's throttled events on the given looper: 101 (a queued list update)
 * becomes onModelUpdate with the event's total count, 102 (sync done) becomes onSyncDone.
 */
public final class CallbackHandler extends Handler {
    public final UISyncManager owner;

    public CallbackHandler(UISyncManager owner, Looper looper) {
        super(looper);
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 101: {
                SyncEvent model = (SyncEvent) msg.obj;
                owner.onModelUpdate(model.getTotalCount(), model);
                break;
            }
            case 102:
                owner.onSyncDone(msg.obj);
                break;
            default:
                break;
        }
    }
}
