/*
 * Builds fixed-size thread pools: a shared 15-thread common pool with a 60000 ms keep-alive and,
 * per account id, a 10-thread pool with 30000 ms, created on first request and kept in
 * accountPools; a null account gets the common pool.
 */
package app.executor;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.daum.android.mail.legacy.model.Account;

public final class ThreadPools {
    /**
     * Declared before commonPool so that static initialization passes a non-null instance to
     * createPool.
     */
    public static final ThreadPools instance = new ThreadPools();
    public static final MailThreadPoolExecutor commonPool = createPool(instance, "mail_common", 15, 60000L);
    public static final ConcurrentHashMap accountPools = new ConcurrentHashMap<>();

    public static final synchronized ExecutorService getAccountPool(Account account) {
        if (account == null) {
            return commonPool;
        }
        ConcurrentHashMap concurrentHashMap = accountPools;
        Object executorService = concurrentHashMap.get(account.getId());
        if (executorService == null) {
            executorService = createPool(instance, "account_sync_pool_" + account.getId(), 10, 30000L);
            concurrentHashMap.put(account.getId(), executorService);
        }
        return (ExecutorService) executorService;
    }

    public static MailThreadPoolExecutor createPool(ThreadPools threadPools, String string, int nSize, long keepAliveTime) {
        NamedThreadFactory threadFactory = new NamedThreadFactory(string);
        // Core and maximum size are both nSize and the queue is unbounded, so extra tasks wait in
        // the queue instead of adding threads.
        MailThreadPoolExecutor threadPoolExecutor = new MailThreadPoolExecutor(string, nSize, nSize, keepAliveTime, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>(), threadFactory);
        if (keepAliveTime > 0L) {
            threadPoolExecutor.allowCoreThreadTimeOut(true);
        }
        return threadPoolExecutor;
    }
}
