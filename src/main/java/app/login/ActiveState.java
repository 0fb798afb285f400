/*
 * Provides one shared active state, built through the TimestampedState constructor.
 */
package app.login;

public final class ActiveState extends TimestampedState {

    public static final ActiveState instance = new ActiveState();
}
