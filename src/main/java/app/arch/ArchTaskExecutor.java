/*
 * Lazily creates one process-wide ArchTaskExecutor and passes disk I/O work and main-thread posts
 * straight to its DefaultTaskExecutor, which owns the pool and the handler.
 */
package app.arch;

import executor.UiHelper;

public final class ArchTaskExecutor extends UiHelper {
    public static volatile ArchTaskExecutor instance;
    public static final ArchExecutor mainExecutor = new ArchExecutor(1);
    public final DefaultTaskExecutor delegate = new DefaultTaskExecutor();

    public static ArchTaskExecutor getInstance() {
        if (instance != null) {
            return instance;
        }
        synchronized (ArchTaskExecutor.class) {
            // The second check under the class lock stops two racing first callers from each
            // building an instance, and the volatile field lets the unlocked read see a fully
            // built object.
            if (instance == null) {
                instance = new ArchTaskExecutor();
            }
        }
        return instance;
    }

    public final void postToDiskIO(Runnable runnable) {
        this.delegate.executeOnDiskIO(runnable);
    }

    public final void postToMainThread(Runnable runnable) {
        this.delegate.postToMainThread(runnable);
    }
}
