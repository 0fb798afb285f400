package app.error;

/**
 * Unchecked group error carrying only a message, outside the BaseMailException hierarchy.
 */
public final class GroupException extends RuntimeException {
    public static final int $stable = 0;

    public GroupException(String message) {
        super(message);
    }
}
