package app.error;

/**
 * Unchecked folder error with a message, catchable as BaseMailException or RuntimeException.
 */
public final class FolderException extends BaseMailException {
    public static final int $stable = 0;

    public FolderException(String message) {
        super(message);
    }
}
