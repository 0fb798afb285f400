/*
 * Immutable record of one messaging analytics event, holding its timestamp, ids, topic, type,
 * platform, texts, count, kind and extra strings, all set once by the constructor.
 * EventBuilder.build is the shown way to make one and supplies non-null defaults for unset fields.
 */
package analytics.event;

public final class Event {
    public static final int DEFAULT_VALUE;

    public final int count;

    public final EventKind kind;

    public final String tag;

    public final String title;

    public final long timestamp;

    public final MessageType type;

    public final Platform platform;

    public final String body;

    public final String extra;

    public final String messageId;

    public final String topic;

    public final String label;

    static {
        DEFAULT_VALUE = 0;
        // A default event is built eagerly; the result is not kept.
        new EventBuilder().build();
    }

    /**
     * Arguments are stored as given, with no null or range checks; the parameter order differs
     * from the field order, so callers must follow this list.
     */
    public Event(long timestamp, String messageId, String topic, MessageType type,
          Platform platform, String title, String body, int count, String label,
          EventKind kind, String tag, String extra) {
        this.timestamp = timestamp;
        this.messageId = messageId;
        this.topic = topic;
        this.type = type;
        this.platform = platform;
        this.title = title;
        this.body = body;

        this.count = count;
        this.label = label;
        this.kind = kind;
        this.tag = tag;
        this.extra = extra;
    }
}
