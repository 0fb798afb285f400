/*
 * RxJava worker that posts tasks to an Android Handler and can cancel all of them at once. Each
 * message carries this worker as its obj, so d() can drop every pending task by that token; once
 * disposed, c() posts nothing and returns the empty disposable.
 */
package schedule.handler;

import android.os.Handler;
import android.os.Message;

import java.util.concurrent.TimeUnit;

import vc.u_2;
import io.reactivex.Scheduler.Worker;

public final class HandlerWorker extends Worker {
    /**
     * When true, messages are posted asynchronous so they are not held back by synchronization
     * barriers on the looper.
     */
    public final boolean async;

    public final Handler handler;

    /**
     * Volatile so a dispose on one thread is seen by c() running on another.
     */
    public volatile boolean disposed;

    public HandlerWorker(Handler handler, boolean async) {
        this.handler = handler;
        this.async = async;
    }

    @Override
    final public io.reactivex.disposables.Disposable c(Runnable runnable, long delay, TimeUnit timeUnit) {
        if (runnable == null) {
            throw new NullPointerException("run == null");
        }
        if (timeUnit == null) {
            throw new NullPointerException("unit == null");
        }
        if (this.disposed) {
            return io.reactivex.internal.disposables.EmptyDisposable.INSTANCE;
        }
        u_2 scheduled = new u_2(this.handler, runnable);
        Message message = Message.obtain(this.handler, scheduled);
        // Tag the message with this worker so d() can remove all of its messages.
        message.obj = this;
        if (this.async) {
            message.setAsynchronous(true);
        }
        this.handler.sendMessageDelayed(message, timeUnit.toMillis(delay));
        // Checked again after posting: if d() ran in between, its removal may have missed this
        // message, so it is removed here.
        if (!this.disposed) {
            return scheduled;
        }
        this.handler.removeCallbacks(scheduled);
        return io.reactivex.internal.disposables.EmptyDisposable.INSTANCE;
    }

    @Override
    final public void d() {
        this.disposed = true;
        this.handler.removeCallbacksAndMessages(this);
    }

    @Override
    final public boolean f() {
        return this.disposed;
    }
}
