/*
 * Disposing calls removeCallbacks on the owner's handler with the stored Runnable. Both references
 * are fixed at construction.
 */
package app.choreo;

import app.mail.util2.Disposable;

public final class RemoveCallbackDisposable implements Disposable {
    public final CallbackOwner owner;
    public final Runnable callback;

    @Override // app.mail.util2.Disposable
    public final void dispose() {
        this.owner.handler.removeCallbacks(this.callback);
    }

    public RemoveCallbackDisposable(CallbackOwner owner, Runnable callback) {
        this.owner = owner;
        this.callback = callback;
    }
}
