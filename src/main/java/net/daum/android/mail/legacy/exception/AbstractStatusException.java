/*
 * Abstract base that passes a status code and message straight to MailStatusException and adds
 * nothing else.
 */
package net.daum.android.mail.legacy.exception;

public abstract class AbstractStatusException extends MailStatusException {
    public AbstractStatusException(final int status, final String message) {
        super(status, message);
    }
}
