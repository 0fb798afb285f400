/*
 * Callable that returns a scheduler chosen by kind: 0 gives the main-thread HandlerScheduler, 2, 3
 * and 4 give fixed shared schedulers, and any other kind a default one.
 */
package schedule.handler;

import java.util.concurrent.Callable;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;

public final class SchedulerCallable implements Callable {
    public SchedulerCallable(int kind) {
        this.kind = kind;
    }

    // Kind 0 is the main-thread scheduler; the other kinds pick one of the shared schedulers.
    public final Scheduler getScheduler() {
        // Kind 1 has no case of its own and falls to the default, like any unlisted value.
        switch (this.kind) {
            case 0:
                return MainThreadHolder.MAIN_SCHEDULER;
            case 2:
                return qd.a_2.a;
            case 3:
                return qd.b_2.a;
            case 4:
                return qd.c_2.a;
            default:
                return qd.d_2.a;
        }
    }

    @Override
    public final Object call() {
        // Every branch returns getScheduler(), so call() always gives the same result as
        // getScheduler() for this kind.
        switch (this.kind) {
            case 0:
                return getScheduler();
            case 2:
                return getScheduler();
            case 3:
                return getScheduler();
            case 4:
                return getScheduler();
            default:
                return getScheduler();
        }
    }

    public final int kind;
}
