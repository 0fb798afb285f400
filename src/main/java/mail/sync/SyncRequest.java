package mail.sync;

import app.cinnamon.inline.SyncHandlerParam;
import disposable.Disposable;

/**
 * Mutable pair of a subscription and its sync handler settings.
 */
public final class SyncRequest {
    public Disposable subscription;
    public SyncHandlerParam settings;
}
