/*
 * Static holder for the main-thread scheduler, fetched once through SchedulerCallable(0) when the
 * class loads.
 */
package schedule.handler;

import io.reactivex.Scheduler;

public abstract class Schedulers {
    public static final io.reactivex.Scheduler scheduler;

    static {
        try {
            io.reactivex.Scheduler mainScheduler = ((io.reactivex.Scheduler) new SchedulerCallable(0).call());
            // A null result becomes an exception; the catch throws whatever nd.d_2.b returns for
            // it, so loading the class fails.
            if (mainScheduler == null) {
                throw new NullPointerException("Scheduler Callable returned null");
            }
            scheduler = mainScheduler;
        } catch (Throwable error) {
            throw nd.d_2.b(error);
        }
    }

    public static io.reactivex.Scheduler getScheduler() {
        io.reactivex.Scheduler result = scheduler;
        // The static block already refuses null, so this check only fails if the field was never
        // assigned.
        if (result != null) {
            return result;
        }
        throw new NullPointerException("scheduler == null");
    }
}
