/*
 * Provides one shared paused state, built through the TimestampedState constructor.
 */
package app.login;

public final class PausedState extends TimestampedState {

    public static final PausedState instance = new PausedState();
}
