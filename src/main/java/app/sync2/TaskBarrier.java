/*
 * CyclicBarrier that runs the given action once count parties arrive. notifyAsync submits an
 * ActionRunnable built with this barrier and code 9 to the common pool, then returns at once.
 */
package app.sync2;

import java.util.concurrent.CyclicBarrier;

import app.executor.ThreadPools;
import app.mail.ui2.ActionRunnable;

public final class TaskBarrier extends CyclicBarrier {

    public static final int DEFAULT_COUNT = 0;
    public int waiting = 0;

    public TaskBarrier(Runnable action, int count) {
        super(count, action);
    }

    public void notifyAsync() {
        ThreadPools.commonPool.execute(new ActionRunnable(this, 9));
    }
}
