/*
 * Runs four unrelated jobs from one set of untyped fields, and each entry point casts the fields
 * to the types it needs. The jobs are: recording upload attempts and queueing the next call,
 * scheduling a callable or runnable on an executor, finding a sent-folder message for a Single,
 * and preparing a session from a container. The same value means different things per entry point:
 * delayMillis is a delay in call() and schedule(), a message uid in subscribe(emitter) and a start
 * time in subscribe(container). A caller must fill the fields with the types its chosen method
 * expects, or the casts throw ClassCastException.
 */
package app.mail.task

import android.content.Context
import java.util.concurrent.Callable
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import app.background.TaskRunner
import app.dao.MailDao
import app.dao.MessageDao
import app.work.FolderLoader
import app.mail.display.FeatureFlags
import app.ui.Logger2
import futures.EventLogger
import net.daum.android.mail.legacy.exception.DefaultStatusException
import net.daum.android.mail.legacy.model.Account
import net.daum.android.mail.legacy.model.SMessage
import net.daum.android.mail.legacy.model.folder.daum.DaumSentFolder
import io.reactivex.SingleEmitter
import guard.TaskCallable
import concurrent.Scheduler
import concurrent.ScheduledExecutor
import concurrent.RunnableTask
import deferred.Subscriber
import deferred.Container
import io.reactivex.SingleOnSubscribe
import persistence.EventStore
import persistence.AddEventAction
import time.Clock
import transport.Session
import report.SessionData
import component.SessionComponent

/**
 * kind is read only by schedule(); the other entry points ignore it.
 */
class SyncSentFolderTask(
    @JvmField val context: Any?,
    @JvmField val items: Any?,
    @JvmField val delayMillis: Long,
    @JvmField val target: Any?,
    @JvmField val kind: Int
) : TaskCallable, Scheduler, SingleOnSubscribe<Any>, Subscriber {

    /**
     * Takes target before delayMillis in the parameter list and stores the same fields, so either
     * argument order builds an equal task.
     */
    constructor(context: Any?, items: Any?, target: Any?, delayMillis: Long, kind: Int) : this(context, items, delayMillis, target, kind)

    override fun call(): Any? {
        val uploader = context as DefaultValues
        val events = items as Iterable<*>
        val session = target as Session
        val eventStore = uploader.eventStore as EventStore
        // The attempt update runs only for a non-empty batch, so an empty batch queues no update.
        if (events.iterator().hasNext()) {
            // Each event in the batch gets one more attempt. The second query then counts, per
            // transport, the events that have reached 16 or more attempts.
            val query = "UPDATE events SET num_attempts = num_attempts + 1 WHERE _id in " + EventStore.idList(events)
            eventStore.enqueue(TaskRunner(eventStore, query, "SELECT COUNT(*), transport_name FROM events WHERE num_attempts >= 16 GROUP BY transport_name", 1))
        }
        // The next call is set delayMillis after the clock's now and is enqueued after the attempt
        // update; for example, now 10000 with a delay of 5000 gives 15000.
        val nextCallTime = (uploader.clock as Clock).now() + delayMillis
        eventStore.enqueue(AddEventAction(1, nextCallTime, session))
        return null
    }

    override fun schedule(completer: EventLogger?): ScheduledFuture<*>? {
        // Kind 1 wraps a Callable in FolderLoader and every other kind wraps a Runnable in
        // RunnableTask. Both run once on the executor's service after delayMillis in the given
        // unit, and the method returns that ScheduledFuture.
        return when (kind) {
            1 -> {
                val executor = context as ScheduledExecutor
                val callable = items as Callable<*>
                val unit = target as TimeUnit
                val task = FolderLoader(executor, callable, completer, 1)
                executor.executorService.schedule(task, delayMillis, unit)
            }
            else -> {
                val executor = context as ScheduledExecutor
                val runnable = items as Runnable
                val unit = target as TimeUnit
                val task = RunnableTask(executor, runnable, completer, 2)
                executor.executorService.schedule(task, delayMillis, unit)
            }
        }
    }

    override fun subscribe(emitter: SingleEmitter<Any>) {
        val context = this.context as Context
        val account = items as Account
        val mid = target as String
        // Here delayMillis carries the message uid, not a delay.
        val uid = delayMillis
        val folderDao: MailDao = MailDao.FOURTH_INSTANCE
        // If the account has no sent folder, no lookup is made and the Single fails.
        val sentFolder = folderDao.getFolderByType(context, account.id, DaumSentFolder::class.java)

        var message: SMessage? = null
        if (sentFolder != null) {
            val messageDao = MessageDao.INSTANCE
            // Look up locally by message id, then by uid, and finally ask the server.
            message = messageDao.findByFolderMailId(account.id, sentFolder.id, context, mid)
            // The uid lookup is tried only when the mail id finds nothing locally.
            if (message == null) {
                message = messageDao.getMessageByUid(context, account.id, sentFolder.id, uid)
                if (message == null) {
                    val syncManager = FeatureFlags.createSyncManager(context, account, null)
                    // Any exception from the server lookup is logged and treated as not found. The
                    // finally block closes the sync manager whether the lookup returned or threw.
                    message = try {
                        // Accounts with isIncomingCinnamon are searched on the server by mail id;
                        // all others are searched by uid.
                        if (account.isIncomingCinnamon) {
                            syncManager.findMessageByMailId(mid, sentFolder)
                        } else {
                            syncManager.findMessageById(uid, sentFolder)
                        }
                    } catch (e: Exception) {
                        Logger2.error("MessageCommand", "syncDaumSentFolderMessage", e)
                        null
                    } finally {
                        syncManager.close()
                    }
                }
            }
        }

        if (message != null) {
            emitter.onSuccess(message)
        } else {
            // The Single fails when none of the three lookups found the message.
            emitter.onError(DefaultStatusException("syncDaumSentFolderMessage"))
        }
    }

    override fun subscribe(container: Container) {
        // For session setup the fields hold the session id, generator, start time and session
        // data, which are passed unchanged to the container's SessionComponent.
        val sessionId = context as String
        val generator = items as String
        val startedAt = delayMillis
        val sessionData = target as SessionData
        (container.get() as SessionComponent).prepareSession(sessionId, generator, startedAt, sessionData)
    }
}
