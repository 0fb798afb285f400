/*
 * Unchecked exception whose getMessage returns the fixed text held in mMessage for every instance.
 */
package app.resource;

public final class ResourceNotFoundException extends RuntimeException {
    private static final long serialVersionUID = -4301526258907359798L;

    private String mMessage = "can not found resource - sticker_ico_recent";

    @Override // java.lang.Throwable
    public final String getMessage() {
        return this.mMessage;
    }
}
