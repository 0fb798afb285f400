/*
 * Extends Queue with takeAt, which takes by position and returns an int.
 */
package app.queue;

public interface IndexedQueue extends Queue {
    int takeAt(int index);
}
