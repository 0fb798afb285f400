/*
 * Status exception built from a status code alone, so its message is null.
 */
package net.daum.android.mail.legacy.exception;

public final class StatusOnlyException extends MailStatusException {
    private static final long serialVersionUID = -6999515677941297854L;

    public StatusOnlyException(final int status) {
        super(status);
    }
}
