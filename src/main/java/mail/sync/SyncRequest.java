/*
 * Mutable pair of a request's subscription Disposable and its SyncHandlerParam settings.
 */
package mail.sync;

import app.cinnamon.inline.SyncHandlerParam;
import io.reactivex.disposables.Disposable;

public final class SyncRequest {
    public Disposable subscription;
    public SyncHandlerParam settings;
}
