package app.services;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

public abstract class StartupTasks {

    /**
     * RxJava's shared schedulers: the primary task runs on the single-thread scheduler, the
     * secondary one on the computation scheduler.
     */
    public static final Scheduler primaryTask = Schedulers.single();

    public static final Scheduler secondaryTask = Schedulers.computation();
}
