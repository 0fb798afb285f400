/*
 * Gives each sent-notification kind one lazily built three-thread executor with a 30000 ms
 * keep-alive, created under the constant's own lock and cached in its own map.
 */
package app.executor;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

import kotlin.NoWhenBranchMatchedException;

public enum SentNotiPoolType {
    COMMON,
    DAUM;

    public final ConcurrentHashMap poolCache = new ConcurrentHashMap<>();

    /**
     * Lookup and creation happen inside one synchronized call, so two concurrent first calls for
     * the same constant never build two pools.
     */
    public final synchronized ExecutorService getExecutor() {
        ConcurrentHashMap concurrentHashMap = this.poolCache;
        Object executorService = concurrentHashMap.get(this);
        if (executorService == null) {
            switch (ordinal()) {
                case 0:
                    executorService = ThreadPools.createPool(ThreadPools.instance, "common_sent_noti", 3, 30000L);
                    break;
                case 1:
                    executorService = ThreadPools.createPool(ThreadPools.instance, "portal_sent_noti", 3, 30000L);
                    break;
                default:
                    throw new NoWhenBranchMatchedException();
            }
            concurrentHashMap.put(this, executorService);
        }
        return (ExecutorService) executorService;
    }
}
