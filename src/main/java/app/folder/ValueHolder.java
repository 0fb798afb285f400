/*
 * Immutable holder that keeps one RxJava Scheduler, fixed at construction.
 */
package app.folder;

public final class ValueHolder { public final io.reactivex.Scheduler delegate; public ValueHolder(io.reactivex.Scheduler scheduler) { this.delegate = scheduler; } }
