/*
 * Hands out one executor per download kind, built on first request by ThreadPools.createPool:
 * three threads for IMAP and five each for URL and auto download, each with a 30000 ms keep-alive
 * after which idle threads may exit.
 */
package app.executor;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

import kotlin.NoWhenBranchMatchedException;

public enum DownloadPoolType {
    IMAP,
    URL,
    AUTO_DOWNLOAD;

    /**
     * Each constant owns a separate map keyed only by itself, so the map holds at most one
     * executor.
     */
    public final ConcurrentHashMap poolCache = new ConcurrentHashMap<>();

    /**
     * Synchronized on the constant, so racing first calls build a single pool.
     */
    public final synchronized ExecutorService getExecutor() {
        ConcurrentHashMap concurrentHashMap = this.poolCache;
        Object executorService = concurrentHashMap.get(this);
        if (executorService == null) {
            switch (ordinal()) {
                case 0:
                    executorService = ThreadPools.createPool(ThreadPools.instance, "download_by_imap_pool", 3, 30000L);
                    break;
                case 1:
                    executorService = ThreadPools.createPool(ThreadPools.instance, "download_by_url_pool", 5, 30000L);
                    break;
                case 2:
                    executorService = ThreadPools.createPool(ThreadPools.instance, "download_by_auto_pool", 5, 30000L);
                    break;
                default:
                    throw new NoWhenBranchMatchedException();
            }
            concurrentHashMap.put(this, executorService);
        }
        return (ExecutorService) executorService;
    }
}
