/*
 * The constructor chosen fixes kind and what namePart and extra hold, and newThread casts them
 * back on that basis, so each constructor must stay paired with its case. Disk threads are plain
 * Thread objects, while kind 1 threads come from the platform default factory with the runnable
 * wrapped in ThreadWrapper.
 */
package app.arch;

import java.io.Serializable;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import threading.ThreadWrapper;

// Kind 0 names disk I/O threads from a counter; kind 1 names threads from a prefix and a shared counter.
public final class ArchThreadFactory implements ThreadFactory {
    public final int kind;
    public final Serializable namePart;
    public final Object extra;

    @Override // java.util.concurrent.ThreadFactory
    public final Thread newThread(Runnable runnable) {
        switch (this.kind) {
            case 0:
                Thread result = new Thread(runnable);
                // getAndIncrement hands out 0, 1, 2 and so on per factory, so the first thread is
                // arch_disk_io_0 and the next arch_disk_io_1.
                result.setName("arch_disk_io_" + ((AtomicInteger) this.namePart).getAndIncrement());
                return result;
            default:
                Thread thread = Executors.defaultThreadFactory().newThread(new ThreadWrapper(runnable));
                // The counter comes from the caller, so factories given one AtomicLong share one
                // sequence: prefix "worker-" with the counter at 5 gives worker-5 and leaves it at
                // 6.
                thread.setName(((String) this.namePart) + ((AtomicLong) this.extra).getAndIncrement());
                return thread;
        }
    }

    public ArchThreadFactory(DefaultTaskExecutor defaultTaskExecutor) {
        this.kind = 0;
        this.extra = defaultTaskExecutor;
        this.namePart = new AtomicInteger(0);
    }

    public ArchThreadFactory(String str, AtomicLong atomicLong) {
        this.kind = 1;
        this.namePart = str;
        this.extra = atomicLong;
    }
}
