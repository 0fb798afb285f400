/*
 * Carries a message to display, tagged as information, warning or error. The constructor checks
 * the type first and the message second, so an object that exists always has one of the three
 * types and a non-empty message.
 */
package valviza.javax.security.auth.callback;

import java.io.Serializable;

public class TextOutputCallback implements Callback, Serializable {
	public static final int INFORMATION = 0x00;
	public static final int WARNING     = 0x01;
	public static final int ERROR       = 0x02;

    private int messageType;
    private String message;

    public TextOutputCallback(int messageType, String message) {
        // Only 0, 1 and 2 are accepted; for example, a type of 3 throws before the message is even
        // looked at.
        switch (messageType) {
        case INFORMATION:
        case WARNING:
        case ERROR:
            this.messageType = messageType;
            break;

        default:
            throw new IllegalArgumentException("invalid message type");
        }

        // A null or empty message is rejected only after the type has passed.
        if (message == null || message.length() == 0) {
            throw new IllegalArgumentException("invalid message");
        }

        this.message = message;
    }

    public int getMessageType() {
        return messageType;
    }

    public String getMessage() {
        return message;
    }

    /** Replace the message. */
    private void setMessage(String message) {
        if (message == null || message.length() == 0) {
            throw new IllegalArgumentException("invalid message");
        }
        this.message = message;
    }
}
