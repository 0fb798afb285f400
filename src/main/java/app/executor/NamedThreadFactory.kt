/*
 * Creates non-daemon, normal-priority threads named as the pool name, then "_t_", then a number.
 * Threads go in the security manager's thread group, or otherwise in the creating thread's group.
 * The counter lives in the companion object, so every factory instance shares it: two pools get
 * _t_1 and _t_2 rather than each starting at 1.
 */
package app.executor

import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicInteger

internal class NamedThreadFactory(pollName: String) : ThreadFactory {
    companion object {
        private val threadNumber = AtomicInteger(1)
    }

    private val group: ThreadGroup

    private val namePrefix: String

    init {
        val s = System.getSecurityManager()
        group = if (s != null) s.threadGroup else Thread.currentThread().threadGroup!!
        namePrefix = pollName + "_t_"
    }

    override fun newThread(r: Runnable): Thread {
        val t = Thread(group, r, namePrefix + threadNumber.getAndIncrement(), 0L)
        if (t.isDaemon) t.isDaemon = false
        if (t.priority != Thread.NORM_PRIORITY) t.priority = Thread.NORM_PRIORITY
        return t
    }
}
