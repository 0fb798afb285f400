/*
 * Move listener that forwards progress and completion to the listener taken from a notifier's
 * secondary holder. On completion it removes itself from the callback it was created with.
 * onResult and onStart cast their argument to that callback type and delegate to onComplete and
 * onProgress.
 */
package mail.widget;

import app.notify2.MailNotifier;
import holder.ListenerHolder;
import move.MoveListener;
import move.MoveResultCallback;

public final class ChainedListener extends MoveListener {
    public final MoveResultCallback request;
    public Object next;

    public ChainedListener(MailNotifier dispatcher, MoveResultCallback request) {
        this.request = request;
        // Captured once at construction, so later changes to the holder are not seen here.
        this.next =  (MoveListener) ((ListenerHolder) dispatcher.secondary).listener;
    }

    @Override
    public final void onResult(int resultCode, Object object) {
        MoveResultCallback callback = (MoveResultCallback) object;
        onComplete(callback, resultCode);
    }

    @Override
    public final void onStart(Object object){
        MoveResultCallback callback = (MoveResultCallback) object;
        onProgress(callback);
    }

    @Override
    public final void onComplete(MoveResultCallback callback, int resultCode) {
        Object next_ = this.next;
        if (next_ != null) {
            ((MoveListener) next_).onComplete(callback, resultCode);
            this.request.remove(this);
            // Cleared after completion so that later progress calls are dropped and the forwarded
            // listener is released.
            this.next = null;
        } else {
            // Still detaches itself when there is no listener to forward to.
            this.request.remove(this);
        }
    }

    @Override
    public final void onProgress(MoveResultCallback callback) {
        Object next_ = this.next;
        if (next_ != null) {
            ((MoveListener) next_).onProgress(callback);
        }
    }
}
