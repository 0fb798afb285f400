/*
 * Mutable builder for Event: callers assign the public fields, then build copies them into a new
 * Event.
 */
package analytics.event;

public final class EventBuilder {
    public String body;

    public int count;

    public EventKind kind;

    public String label;

    public Platform platform;

    public String tag;

    public String title;

    public long timestamp;

    public MessageType type;

    public String extra;

    public String messageId;

    public String topic;

    /**
     * Defaults are empty strings, zero and each enum's zero-numbered constant, so a field the
     * caller leaves alone is never null.
     */
    public EventBuilder() {
        this.timestamp = 0L;
        this.messageId = "";
        this.topic = "";
        this.type = MessageType.UNKNOWN;
        this.platform = Platform.UNKNOWN_OS;
        this.title = "";
        this.body = "";
        this.count = 0;
        this.label = "";
        this.kind = EventKind.UNKNOWN_EVENT;
        this.tag = "";
        this.extra = "";
    }

    /**
     * Each call makes a fresh Event from the current values; the builder can be changed and reused
     * afterwards.
     */
    public final Event build() {
        return new Event(this.timestamp, this.messageId, this.topic,
                this.type, this.platform, this.title, this.body, this.count,
                this.label, this.kind, this.tag, this.extra);
    }
}
