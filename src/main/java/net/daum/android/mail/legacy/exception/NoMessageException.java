package net.daum.android.mail.legacy.exception;

/**
 * Thrown when a message, or the account or folder it belongs to, cannot be found.
 */
public final class NoMessageException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public NoMessageException() {
        super();
    }
}
