package net.daum.android.mail.legacy.exception;

/**
 * A checked exception that carries only a message, with no cause attached (the history sync's
 * "folder does not exist" cases).
 */
public class FolderEmptyException extends Exception {
    public FolderEmptyException(final String message) {
        super(message);
    }
}
