/*
 * Source platforms for protobuf encoding, each mapped to its wire number; UNKNOWN_OS is 0.
 */
package analytics.event;

public enum Platform implements com.google.firebase.encoders.proto.ProtoEnum {
    UNKNOWN_OS(0),
    ANDROID(1),
    IOS(2),
    WEB(3);

    public final int number;

    private Platform(int n) {
        this.number = n;
    }

    @Override
    public final int getNumber() {
        return this.number;
    }
}
