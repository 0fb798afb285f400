package app.error;

/**
 * Abstract unchecked base carrying only a message; FolderException is one subclass.
 */
public abstract class BaseMailException extends RuntimeException {
    public static final int $stable = 0;

    public BaseMailException(String message) {
        super(message);
    }
}
