/*
 * Runs tasks on a standard thread pool whose rejection policy is AbortPolicy, so a task that
 * arrives when the queue is full and the pool is at maximum size throws instead of running. Each
 * execute call first logs the executor name, the active and pooled thread counts and the queue
 * length.
 */
package app.executor

import app.ui.Logger2
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import net.daum.android.mail.MailApplication
import task.dispatch.DispatchRunnable

class MailThreadPoolExecutor(
    val name: String,
    corePoolSize: Int,
    maximumPoolSize: Int,
    keepAliveTime: Long,
    unit: TimeUnit,
    private val workQueue: LinkedBlockingQueue<Runnable>,
    threadFactory: ThreadFactory,
) :
    ThreadPoolExecutor(
        corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory,
        AbortPolicy()
    ) {
	override fun execute(runnable: Runnable) {
		val activeThreadCount = activeCount
		val threadCountInPool = poolSize
		val queueSize = workQueue.size
		Logger2.info("MailThreadPoolExecutor",
			"execute $name activeThreadCount=$activeThreadCount threadCountInPool=$threadCountInPool queueSize=$queueSize command=$runnable")
		// In forced-log mode the task is wrapped in a DispatchRunnable that also receives this
		// executor; otherwise the task is submitted unchanged.
		if (MailApplication.debugForceLog) {
			super.execute(DispatchRunnable(3, this, runnable))
		} else {
			super.execute(runnable)
		}
	}

	companion object {
        private const val defaultValue = 0
    }
}
