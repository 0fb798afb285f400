/*
 * Holds the single HandlerScheduler bound to the main looper, created when the class is first
 * loaded.
 */
package schedule.handler;

import android.os.Handler;
import android.os.Looper;

public abstract class MainThreadHolder {
    public static final HandlerScheduler MAIN_SCHEDULER = new HandlerScheduler(new Handler(Looper.getMainLooper()));
}
