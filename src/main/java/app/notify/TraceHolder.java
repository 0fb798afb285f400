package app.notify;

import com.google.firebase.perf.metrics.e_2;

public abstract class TraceHolder {

    /**
     * Shared e_2 built with 9; volatile makes reassignment visible across threads.
     */
    public static volatile e_2 tracer = new e_2(9);

}
