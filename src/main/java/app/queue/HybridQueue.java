/*
 * Joins index-based taking with a stream Subscription in one type.
 */
package app.queue;

import app.stream.Subscription;

public interface HybridQueue extends IndexedQueue, Subscription {
}
