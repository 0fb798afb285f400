/*
 * Joins an indexed queue with Disposable so that holders can release it.
 */
package app.queue;

import app.disposable.Disposable;

public interface SyncQueue extends IndexedQueue, Disposable {
}
