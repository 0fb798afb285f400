/*
 * Runs an endless loop that suspends until the shared SyncQueue reports work. While
 * SyncQueue.shouldKeepRunning allows, it hands the collector's withFrame a FrameApplyLambda built
 * over five reusable buffers. After each frame it takes the queue's pending groups and item states
 * under queue.lock and clears them. Companion helpers empty those buffers, or copy and clear the
 * queue's pending items under the same lock.
 */
package app.mail.sync3

import kotlinx.coroutines.CoroutineScope
import coroutines.PendingContinuation
import kotlin.coroutines.intrinsics.intercepted
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlin.coroutines.resume

class PendingFlushLambda(private val queue: SyncQueue) : suspend (CoroutineScope, SyncCollector) -> Unit {

    override suspend fun invoke(scope: CoroutineScope, collector: SyncCollector) {
        // Buffers and sets are allocated once, outside the loop, and the same instances are passed
        // to every frame.
        val messageBuffer: MutableList<SyncItem> = ArrayList()
        val folderBuffer: MutableList<SyncItem> = ArrayList()
        val threadBuffer: MutableList<SyncItem> = ArrayList()
        val keySet: MutableSet<Any> = LinkedHashSet()
        val idSet: MutableSet<Any> = LinkedHashSet()
        while (true) {
            // 잠금이 풀릴 때까지 대기
            synchronized(queue.lock) {}
            // 처리할 작업이 생길 때까지 대기
            if (!queue.hasWork()) {
                suspendCoroutineUninterceptedOrReturn<Unit> { continuation ->
                    val waiter = PendingContinuation<Unit>(1, continuation.intercepted())
                    waiter.initCancellability()
                    // Checking hasWork again under the lock covers work that arrives after the
                    // unlocked check; in that case the waiter is resumed at once instead of being
                    // stored.
                    val resumeNow = synchronized(queue.lock) {
                        if (queue.hasWork()) {
                            waiter
                        } else {
                            // The stored waiter replaces any previous value of queue.waiter.
                            queue.waiter = waiter
                            null
                        }
                    }
                    // Resuming happens after the synchronized block, so continuation code never
                    // runs while queue.lock is held.
                    resumeNow?.resume(Unit)
                    waiter.getResult()
                }
            }
            // If this is false, no frame runs and the loop goes back to waiting; the loop itself
            // has no exit besides a thrown exception.
            if (SyncQueue.shouldKeepRunning(queue)) {
                collector.withFrame(
                    FrameApplyLambda(queue, messageBuffer, folderBuffer, keySet, threadBuffer, idSet)
                )
                // For example, two groups of 2 and 1 items yield 3 pairs. When pendingGroups is
                // empty, itemStates is left untouched.
                val removed: List<Pair<SyncItem, SyncItemState?>> = synchronized(queue.lock) {
                    if (!queue.pendingGroups.isEmpty()) {
                        val items = queue.pendingGroups.values.flatten()
                        queue.pendingGroups.clear()
                        val pairs = ArrayList<Pair<SyncItem, SyncItemState?>>(items.size)
                        for (index in items.indices) {
                            val item = items[index]
                            pairs.add(item to queue.itemStates[item])
                        }
                        queue.itemStates.clear()
                        pairs
                    } else {
                        emptyList()
                    }
                }
                // This check runs after the lock has been released.
                for (index in removed.indices) {
                    val (item, state) = removed[index]
                    // 남은 상태가 있으면 실패
                    if (state != null) {
                        item.javaClass
                        throw NullPointerException()
                    }
                }
            }
        }
    }

    companion object {
        @JvmStatic
        fun clearAll(
            messageBuffer: MutableList<SyncItem>,
            folderBuffer: MutableList<SyncItem>,
            threadBuffer: MutableList<SyncItem>,
            keySet: MutableSet<Any>,
            idSet: MutableSet<Any>,
        ) {
            messageBuffer.clear()
            folderBuffer.clear()
            threadBuffer.clear()
            keySet.clear()
            idSet.clear()
        }

        @JvmStatic
        fun drainInto(
            list: MutableList<SyncItem>,
            queue: SyncQueue,
        ) {
            // For example, 3 pending items leave list with those 3 in index order and pendingItems
            // empty; the earlier contents of list are discarded first.
            list.clear()
            synchronized(queue.lock) {
                val pending = queue.pendingItems
                val size = pending.size
                for (index in 0 until size) {
                    list.add(pending[index])
                }
                queue.pendingItems.clear()
            }
        }
    }
}
