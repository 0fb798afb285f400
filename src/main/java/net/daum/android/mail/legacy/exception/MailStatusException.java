/*
 * Unchecked base that pairs an integer status with the usual message and cause, and toString puts
 * the status in front.
 */
package net.daum.android.mail.legacy.exception;

public abstract class MailStatusException extends RuntimeException {
    private static final long serialVersionUID = -568847157954947334L;

    private final int status;
    private String mailMessage;

    /**
     * No message is given here, so getMessage() returns null.
     */
    public MailStatusException(final int status) {
        this.status = status;
    }

    public MailStatusException(final int status, final String message) {
        super(message);
        this.status = status;
    }

    public MailStatusException(final String message, final Throwable cause) {
        super(message, cause);
        // The cause-only form fixes the status at -2, the same value PartialSuccessException names
        // STATUS_CANCELED.
        status = -2;
    }

    public final int getStatus() {
        return status;
    }

    @Override
    public final String toString() {
        // For example, DefaultStatusException("x") gives "(MailExceptionStatus:1404) " followed by
        // the class name, ": " and "x".
        return "(MailExceptionStatus:" + status + ") " + super.toString();
    }
}
