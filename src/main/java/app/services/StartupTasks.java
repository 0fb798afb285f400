package app.services;

import app.util.MailUtils;
import mail.core.Counter;
import schedule.Scheduler;
import schedule.handler.SchedulerCallable;

public abstract class StartupTasks {

    /**
     * Static fields and the static block run in textual order, so the callables run as 5, 2, 3,
     * then 4.
     */
    public static final Scheduler primaryTask = MailUtils.callSchedulerTask(new SchedulerCallable(5));

    public static final Scheduler secondaryTask = MailUtils.callSchedulerTask(new SchedulerCallable(2));

    static {
        MailUtils.callSchedulerTask(new SchedulerCallable(3));
        int counter = Counter.value;
        MailUtils.callSchedulerTask(new SchedulerCallable(4));
    }
}
