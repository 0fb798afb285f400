/*
 * Forwards a Message to a listener's onMessage, chosen by kind. Kind 0 reads the listener from a
 * SyncHandlerParam target, and any other kind reads it from a ResultSink's handlerParam.
 */
package app.sync;

import android.os.Message;

import app.cinnamon.inline.SyncHandlerParam;
import app.folder.ThrowingAction;
import reactive.sink.ResultSink;

public final class DispatchRunnable implements ThrowingAction {
    public final int kind;
    public final Object target;
    public final Message message;

    public DispatchRunnable(Object target, Message message, int kind) {
        this.kind = kind;
        this.target = target;
        this.message = message;
    }

    @Override // app.folder.ThrowingAction
    public final void run() {
        int kind = this.kind;
        Message message = this.message;
        Object target = this.target;
        switch (kind) {
            case 0:
                ((SyncHandlerParam) target).listener.onMessage(message);
                return;
            default:
                ((ResultSink) target).handlerParam.listener.onMessage(message);
                return;
        }
    }
}
