/*
 * Base class for the shared state singletons; its constructor reads the elapsed-realtime clock but
 * does not store the value.
 */
package app.login;

import android.os.SystemClock;

public abstract class TimestampedState {

    public TimestampedState() {
        SystemClock.elapsedRealtime();
    }
}
