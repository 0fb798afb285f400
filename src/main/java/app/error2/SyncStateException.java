/*
 * Unchecked exception that carries only a message, handed to RuntimeException.
 */
package app.error2;

public final class SyncStateException extends RuntimeException {
    public static final int $stable = 0;

    public SyncStateException(String msg) {
        super(msg);
    }
}
