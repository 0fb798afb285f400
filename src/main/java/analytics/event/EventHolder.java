/*
 * Wraps a single Event; loading the class also creates a discarded SyncAdapter in mode 0.
 */
package analytics.event;

public final class EventHolder {
    public static final int DEFAULT_VALUE;

    public final Event event;

    static {
        DEFAULT_VALUE = 0;
        new SyncAdapter(0);
    }

    public EventHolder(Event event) {
        this.event = event;
    }
}
