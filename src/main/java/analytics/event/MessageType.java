/*
 * Message types for protobuf encoding; each constant carries the wire number getNumber returns,
 * with UNKNOWN as 0.
 */
package analytics.event;

public enum MessageType implements com.google.firebase.encoders.proto.ProtoEnum {
    UNKNOWN(0),
    DATA_MESSAGE(1),
    TOPIC(2),
    DISPLAY_NOTIFICATION(3);

    public final int number;

    private MessageType(int n) {
        this.number = n;
    }

    @Override
    public final int getNumber() {
        return this.number;
    }
}
