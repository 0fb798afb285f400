package app.folder;

/**
 * Holds one scheduler, set once at construction and never reassigned.
 */
public final class ValueHolder { public final reactive.Scheduler delegate; public ValueHolder(reactive.Scheduler scheduler) { this.delegate = scheduler; } }
