/*
 * Unchecked exception that carries only a message, handed to RuntimeException.
 */
package app.error2;

public final class SyncRuntimeException extends RuntimeException {
    public static final int $stable = 0;

    public SyncRuntimeException(String msg) {
        super(msg);
    }
}
