/*
 * Event kinds for protobuf encoding; getNumber returns the fixed wire number of each constant.
 */
package analytics.event;

public enum EventKind implements com.google.firebase.encoders.proto.ProtoEnum {
    UNKNOWN_EVENT(0),
    MESSAGE_DELIVERED(1),
    MESSAGE_OPEN(2);

    public final int number;

    private EventKind(int n) {
        this.number = n;
    }

    @Override
    public final int getNumber() {
        return this.number;
    }
}
