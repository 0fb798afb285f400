/*
 * Unchecked exception that carries only a message, with no status code or cause.
 */
package net.daum.android.mail.legacy.exception;

public final class MailMessageException extends RuntimeException {
    private static final long serialVersionUID = -6570777952515220478L;

    public MailMessageException(final String message) {
        super(message);
    }
}
