/*
 * RxJava Scheduler that runs tasks on the thread of an Android Handler. a() makes workers bound to
 * the same handler, while c() posts one task directly as a delayed message whose callback is a u_2
 * wrapping the runnable, and returns that u_2 as the Disposable.
 */
package schedule.handler;

import android.os.Handler;
import android.os.Message;

import java.util.concurrent.TimeUnit;

import vc.u_2;
import io.reactivex.Scheduler.Worker;
import io.reactivex.Scheduler;

public final class HandlerScheduler extends Scheduler {
    public final Handler handler;

    public HandlerScheduler(Handler handler) {
        this.handler = handler;
    }

    @Override
    final public Worker a() {
        // Workers made here never mark their messages asynchronous.
        return new HandlerWorker(this.handler, false);
    }

    @Override
    final public io.reactivex.disposables.Disposable c(Runnable runnable, long delay, TimeUnit timeUnit) {
        if (runnable == null) {
            throw new NullPointerException("run == null");
        }
        if (timeUnit == null) {
            throw new NullPointerException("unit == null");
        }
        u_2 scheduled = new u_2(this.handler, runnable);
        // The delay is converted to whole milliseconds, truncating, so a delay of 1500
        // microseconds waits 1 ms.
        this.handler.sendMessageDelayed(Message.obtain(this.handler, scheduled), timeUnit.toMillis(delay));
        return scheduled;
    }
}
