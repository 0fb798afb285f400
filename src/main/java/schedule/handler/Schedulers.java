package schedule.handler;

import vc.x_2;

public abstract class Schedulers {
    public static final x_2 scheduler;

    static {
        try {
            // Resolved once at class load. A null result or any failure makes class initialization
            // fail.
            x_2 mainScheduler = ((x_2) new SchedulerCallable(0).call());
            if (mainScheduler == null) {
                throw new NullPointerException("Scheduler Callable returned null");
            }
            scheduler = mainScheduler;
        } catch (Throwable error) {
            throw nd.d_2.b(error);
        }
    }

    public static x_2 getScheduler() {
        x_2 result = scheduler;
        // Non-null after successful initialization; the check keeps the no-null contract explicit.
        if (result != null) {
            return result;
        }
        throw new NullPointerException("scheduler == null");
    }
}
