/*
 * Pairs an AtomicReference that starts as null with a lock from Locks.newLock. Both are final and
 * created in the constructor.
 */
package app.callbacks2;

import java.util.concurrent.atomic.AtomicReference;

import app.lock.LockHandle;
import app.lock.Locks;

public final class ThreadSafeHolder {
    public final AtomicReference reference;
    public final LockHandle mutex;

    public ThreadSafeHolder() {
        this.reference = new AtomicReference(null);
        this.mutex = Locks.newLock();
    }
}
