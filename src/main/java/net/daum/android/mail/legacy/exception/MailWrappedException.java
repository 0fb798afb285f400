/*
 * Wraps any throwable as the cause of an unchecked exception, and its message comes from that
 * cause's toString.
 */
package net.daum.android.mail.legacy.exception;

public final class MailWrappedException extends RuntimeException {
    private static final long serialVersionUID = 2155451915432723228L;

    public MailWrappedException(final Throwable throwable) {
        super(throwable);
    }
}
