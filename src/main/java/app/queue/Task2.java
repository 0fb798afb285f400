/*
 * Marker for an untyped Callable task that adds no members.
 */
package app.queue;

import java.util.concurrent.Callable;

public interface Task2 extends Callable {
}
