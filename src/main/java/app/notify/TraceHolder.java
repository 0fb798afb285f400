package app.notify;

import schedule.ReminderManager;

public abstract class TraceHolder {

    /**
     * The shared ReminderManager; volatile makes reassignment visible across threads.
     */
    public static volatile ReminderManager tracer = new ReminderManager();

}
