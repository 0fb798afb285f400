package app.error;

/**
 * Unchecked draft error carrying only a message, outside the BaseMailException hierarchy.
 */
public final class DraftException extends RuntimeException {
    public static final int $stable = 0;

    public DraftException(String message) {
        super(message);
    }
}
