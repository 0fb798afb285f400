/*
 * Minimal untyped queue. offer reports acceptance, poll returns the next item, and clear and
 * isEmpty manage contents.
 */
package app.queue;

public interface Queue {
    void clear();

    boolean isEmpty();

    boolean offer(Object item);

    Object poll();
}
