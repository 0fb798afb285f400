/*
 * Runnable that wraps a callback so its finish call can run later, with a delay value stored
 * alongside.
 */
package mail.widget;

import move.MoveResultCallback;

public final class DeferredAction implements Runnable {
    public final int delay;
    public final MoveResultCallback target;

    public DeferredAction(MoveResultCallback p, int delay) {
        this.delay = delay;
        this.target = p;
    }

    @Override
    public final void run() {
        int delay = this.delay;
        this.target.finish();
    }
}
