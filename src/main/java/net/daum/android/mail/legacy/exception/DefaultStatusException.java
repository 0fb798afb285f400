/*
 * Status exception whose status is always fixed at 1404, with or without a message.
 */
package net.daum.android.mail.legacy.exception;

public final class DefaultStatusException extends MailStatusException {
    private static final long serialVersionUID = -7939319702490484861L;

    public DefaultStatusException() {
        // No message is given here, so getMessage() returns null.
        super(1404);
    }

    public DefaultStatusException(final String message) {
        super(1404, message);
    }
}
