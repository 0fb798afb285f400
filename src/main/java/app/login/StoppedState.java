/*
 * Provides one shared stopped state, built through the TimestampedState constructor.
 */
package app.login;

public final class StoppedState extends TimestampedState {

    public static final StoppedState instance = new StoppedState();
}
