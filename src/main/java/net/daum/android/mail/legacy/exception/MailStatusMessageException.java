/*
 * Concrete status exception that just passes a status code and message to its base.
 */
package net.daum.android.mail.legacy.exception;

public final class MailStatusMessageException extends MailStatusException {
    public MailStatusMessageException(final int status, final String message) {
        super(status, message);
    }
}
