/*
 * Runs background work on a fixed pool of four disk I/O threads and posts work to the main thread
 * through a Handler built on first use. Both paths only enqueue, so a runnable runs later on its
 * target thread even when the caller is already there. The handler is made asynchronous where the
 * platform allows.
 */
package app.arch;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import executor.UiHelper;

public final class DefaultTaskExecutor extends UiHelper {
    public volatile Handler mainHandler;
    public final Object lock;
    public final ExecutorService diskIoExecutor;

    // Creates an asynchronous handler; before API 28 the hidden constructor is reached by reflection.
    public static Handler createHandler(Looper looper) {
        if (Build.VERSION.SDK_INT >= 28) {
            Handler handler = HandlerApi28.createAsync(looper);
            return handler;
        }
        try {
            // Hidden constructor taking a Looper, a Callback and an async flag; true asks for an
            // asynchronous handler, and any reflection failure below falls back to a plain
            // synchronous Handler.
            return (Handler) Handler.class.getDeclaredConstructor(Looper.class, Handler.Callback.class, Boolean.TYPE).newInstance(looper, null, true);
        } catch (IllegalAccessException | InstantiationException | NoSuchMethodException e) {
            return new Handler(looper);
        } catch (InvocationTargetException e) {
            return new Handler(looper);
        }
    }

    public DefaultTaskExecutor() {
        Object obj = new Object();
        this.lock = obj;
        // The fixed pool adds threads as tasks arrive, up to four, and queues the rest without
        // bound; the factory names them arch_disk_io_0 onward.
        this.diskIoExecutor = Executors.newFixedThreadPool(4, new ArchThreadFactory(this));
    }

    public final void executeOnDiskIO(Runnable runnable) {
        this.diskIoExecutor.execute(runnable);
    }

    public final boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    public final void postToMainThread(Runnable runnable) {
        if (this.mainHandler == null) {
            Object obj = this.lock;
            synchronized (obj) {
                // Checked again under the lock so concurrent first posts create only one handler;
                // the field is volatile for the unlocked read above.
                if (this.mainHandler == null) {
                    this.mainHandler = createHandler(Looper.getMainLooper());
                }
            }
        }
        this.mainHandler.post(runnable);
    }
}
