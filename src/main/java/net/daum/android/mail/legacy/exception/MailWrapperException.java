/*
 * Reports a failure as a JavaMail AuthenticationFailedException that carries the given message.
 */
package net.daum.android.mail.legacy.exception;

public final class MailWrapperException extends javax.mail.AuthenticationFailedException {

    public MailWrapperException(final String message) {
        super(message);
    }
}
