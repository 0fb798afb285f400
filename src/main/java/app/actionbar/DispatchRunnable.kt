/*
 * Holds many unrelated jobs in one Runnable, each chosen by kind and working on target and arg:
 * overflow popups and tab scrolling, a biometric result on the password screen, activity
 * recreation steps, work start, result and foreground-update handling, serial and background task
 * wrappers, reactive delivery and coroutine resumption. Each branch casts target and arg to the
 * types it expects, so whoever builds the runnable must pair kind with matching objects or a
 * ClassCastException follows at run time. Only kind 25 rewrites arg after construction.
 */
package app.actionbar

import android.app.Application
import android.os.Process
import android.os.StrictMode
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.appcompat.widget.ScrollingTabContainerView
import androidx.work.Worker
import async.PendingFuture
import constraints.ConstraintController
import coroutine.ExceptionHandling
import coroutine.ResumableContinuation
import coroutine.TaskDispatcher
import disposal.Disposals
import event.QueuedEvent
import greedy.DelayedWorkTracker
import ids.WorkIds
import java.util.concurrent.CancellationException
import java.util.concurrent.ExecutionException
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.intercepted
import log.LogUtils
import mainthread.MainThreadDispatcher
import net.daum.android.mail.MailApplication
import net.daum.android.mail.password.PasswordActivity
import queue.EventQueue
import reactive.OptionalObserver
import reactive.OptionalSource
import recreate.ActivityRecreation
import recreate.RecreationLifecycleCallbacks
import rxtasks.ScheduledItem
import rxtasks.ScheduledTaskHolder
import rxworker.DirectTask
import rxworker.DirectWorker
import rxworker.ScheduledWork
import rxworker.TaskWorker
import scheduling.LimitedParallelismDispatcher
import settable.CancelledMarker
import settable.SettableResultFuture
import single.DeliveringObserver
import strict.GuardedThreadFactory
import tasks.ForegroundTask
import work.ForegroundDetails
import work.WorkLog
import work.WorkResult
import workrunner.WorkRunner
import workspec.WorkDefinition
import workutils.ForegroundUpdateTask
import workutils.NotificationForegroundUpdater
import workutils.SerialTaskExecutor

/**
 * Runnable whose task is selected by [kind]; [target] and [arg] are the objects that task works on.
 */
class DispatchRunnable(
    @JvmField val kind: Int,
    @JvmField val target: Any?,
    @JvmField var arg: Any?,
) : Runnable {

    /**
     * Takes the same values in reverse order, so (x, y, 3) builds the same runnable as (3, y, x).
     */
    constructor(arg: Any?, target: Any?, kind: Int) : this(kind, target, arg)

    override fun run() {
    when (kind) {
        // The popup callback is told of the menu mode change first, and the overflow popup is only
        // attempted when the menu view is attached to a window, which a non-null windowToken
        // shows.
        0 -> {
                val tv = target as androidx.appcompat.widget.b_2

                val popup = tv.d
                if (popup != null) {
                    popup.callback?.onMenuModeChange(popup)
                }
                val menuView = tv.i as View?
                if (menuView != null && menuView.windowToken != null) {
                    val descriptionPopup = arg as OverflowMenuPopup

                    // If tryShow fails, the popup is still shown when it has an anchor view; tv.u
                    // records it only when one of the two shows happened.
                    if (descriptionPopup.tryShow()) {
                        tv.u = arg as OverflowMenuPopup
                    } else {
                        if (descriptionPopup.anchorView != null) {
                            descriptionPopup.showPopup(0, 0, false, false)
                            tv.u = arg as OverflowMenuPopup
                        }
                    }
                }
                // Cleared on every path, including when nothing was shown.
                tv.w = null
            }
        1 -> {
                // Centers the tab in the container: a tab at left 300 and width 100 in a container
                // 400 wide gives 300 - (400 - 100) / 2 = 150.
                val centerVal = ((arg as View).left
                        - ((target as ScrollingTabContainerView).width - (arg as View).width) / 2)
                (target as ScrollingTabContainerView).smoothScrollTo(centerVal, 0)
                (target as ScrollingTabContainerView).b = null
            }
        2 -> {
                val manager = (target as androidx.biometric.o_2).c
                if (manager.f == null) {
                    // Created lazily on first use and reused on later runs through manager.f.
                    manager.f = androidx.biometric.v_2(manager, 0)
                }
                val v = manager.f as androidx.biometric.v_2

                val result = arg as androidx.biometric.t_2
                // Acts only when v.d is 1; the result -1 is Activity.RESULT_OK before the screen
                // finishes.
                if (1 == v.d) {
                    LogUtils.println(3, "BaseAppCompatActivity", "[onAuthenticationSucceeded] result : " + result.a)
                    if (MailApplication.debugMode) Toast.makeText(
                        (v.e as PasswordActivity).applicationContext,
                        "[DEBUG] Authentication Succeed!", Toast.LENGTH_SHORT
                    ).show()
                    (v.e as PasswordActivity).setPasswordResult(-1)
                    (v.e as PasswordActivity).finish()
                }
            }
        // Kind 3 stores target as the recreating token; kind 4 unregisters the callbacks object
        // from the application.
        3 -> {
                (arg as RecreationLifecycleCallbacks).recreatingToken = target
            }
        4 -> {
                (arg as Application).unregisterActivityLifecycleCallbacks(target as RecreationLifecycleCallbacks)
            }
        5 -> {
                // Only a plain RuntimeException whose message starts with "Unable to stop" is rethrown;
                // anything else thrown by performStopActivity is swallowed or logged.
                try {
                    // The overload that takes a reason string is preferred when it is available;
                    // otherwise the three-argument form is invoked.
                    val m = ActivityRecreation.performStopWithReason
                    if (m != null) m.invoke(arg, target, false, "AppCompat recreation")
                    else ActivityRecreation.performStop.invoke(arg, target, false)
                } catch (e: RuntimeException) {
                    // The class must match exactly, so RuntimeException subclasses are swallowed
                    // silently here, while non-runtime throwables fall through to the logged
                    // catch.
                    if (e.javaClass == RuntimeException::class.java && e.message?.startsWith("Unable to stop") == true) {
                        throw e
                    }
                } catch (e: Throwable) {
                    Log.e("ActivityRecreator", "Exception while invoking performStopActivity", e)
                }
            }
        6 -> {
                try {
                    // Blocks until the future completes, then resumes the continuation with its
                    // value.
                    val v = (target as PendingFuture).get()
                    @Suppress("UNCHECKED_CAST")
                    (arg as ResumableContinuation<Any?>).resumeWith(Result.success(v))
                } catch (t: Throwable) {
                    // A wrapped cause, such as the one in an ExecutionException, is unwrapped; a
                    // cancellation cancels the continuation instead of resuming it with a failure.
                    val cause: Throwable = t.cause ?: t
                    @Suppress("UNCHECKED_CAST")
                    if (t is CancellationException) (arg as ResumableContinuation<*>).cancel(cause)
                    else (arg as ResumableContinuation<Any?>).resumeWith(
                        Result.failure(cause))
                }
            }
        7 -> {
                try {
                    (target as Worker).javaClass
                    throw IllegalStateException(
                        "Expedited WorkRequests require a Worker to provide an implementation for \n `getForegroundInfo()`"
                    )
                } catch (t: Throwable) {
                    (arg as SettableResultFuture<*>).setException(t)
                }
            }
        8 -> {
                val wk = target as WorkRunner
                // Skipped once the future is cancelled; the work starts only after the arg future
                // completes, and any failure in waiting or starting goes to wk.future.
                if (wk.future.value !is CancelledMarker) {
                    try {
                        (arg as PendingFuture).get()
                        WorkLog.get().debug(WorkRunner.TAG, "Starting work for " + wk.workSpec.workerClassName)
                        wk.future.setFuture(wk.worker.startWork())
                    } catch (e: Throwable) {
                        wk.future.setException(e)
                    }
                }
            }
        9 -> {
                val wk = target as WorkRunner
                try {
                    try {
                        // A null result is logged as a failure and wk.result is left as it was.
                        val result = wk.future.get() as WorkResult?
                        if (result == null) {
                            WorkLog.get().error(WorkRunner.TAG, wk.workSpec.workerClassName + " returned a null result. Treating it as a failure.")
                        } else {
                            WorkLog.get().debug(WorkRunner.TAG, wk.workSpec.workerClassName + " returned a " + result + ".")
                            wk.result = result
                        }
                    } catch (e: CancellationException) {
                        val logger = WorkLog.get()
                        val message = (arg as String?) + " was cancelled"
                        // Cancellation is only logged when the configured level allows info output.
                        if (logger.level <= Log.INFO) {
                            Log.i(WorkRunner.TAG, message, e)
                        }
                    } catch (e: InterruptedException) {
                        WorkLog.get().failure(WorkRunner.TAG, (arg as String?) + " failed because it threw an exception/error", e)
                    } catch (e: ExecutionException) {
                        WorkLog.get().failure(WorkRunner.TAG, (arg as String?) + " failed because it threw an exception/error", e)
                    }
                } finally {
                    // Runs on every path, including exceptions not caught above, which still
                    // propagate after it.
                    wk.onWorkFinished()
                }
            }
        10 -> {
                WorkLog.get().debug(DelayedWorkTracker.TAG, "Scheduling work " + (arg as WorkDefinition).id)
                (target as DelayedWorkTracker).scheduler.schedule(arg as WorkDefinition)
            }
        11 -> {
                val mgr = target as ConstraintController
                val processor = mgr.workManager.processor
                val id = arg as String?
                var entity: WorkDefinition? = null
                // The runner is looked up under processor.lock, with foreground runners taking
                // precedence over enqueued ones; the spec is copied out so that this lock and
                // mgr.lock are never held together.
                synchronized(processor.lock) {
                    val runner = processor.foregroundRunners[id] as WorkRunner?
                        ?: processor.enqueuedRunners[id] as WorkRunner?
                    if (runner != null) {
                        entity = runner.workSpec
                    }
                }
                val spec = entity
                // Specs without constraints are not tracked.
                if (spec != null && spec.hasConstraints()) {
                    synchronized(mgr.lock) {
                        // Keyed by generational id, so a repeated id overwrites the stored entry,
                        // and the tracker is given the whole tracked set each time.
                        mgr.specsById.put(WorkIds.generationalId(spec), spec)
                        mgr.trackedSpecs.add(spec)
                        mgr.tracker.replace(mgr.trackedSpecs)
                    }
                }
            }
        12 -> {
                try {
                    (target as Runnable).run()
                } finally {
                    // The next task is scheduled in finally, so the queue advances even when the
                    // task throws.
                    val s = arg as SerialTaskExecutor
                    synchronized(s.lock) { s.scheduleNext() }
                }
            }
        13 -> {
                val wk = target as ForegroundUpdateTask
                // A null ForegroundDetails raises IllegalStateException through error, which is
                // caught and set on wk.future.
                if (wk.future.value !is CancelledMarker) {
                    try {
                        val foregroundInfo = (arg as SettableResultFuture<*>).get() as ForegroundDetails?
                            ?: error("Worker was marked important (${wk.workSpec.workerClassName}) but did not provide " +
                                    "ForegroundInfo")
                        WorkLog.get().debug(ForegroundUpdateTask.TAG, "Updating notification for ${wk.workSpec.workerClassName}")
                        val future = wk.future
                        val notificationUpdater = wk.notifier as NotificationForegroundUpdater
                        val context = wk.context
                        val id = wk.worker.workerParameters.id
                        val updateFuture = SettableResultFuture<Any?>()
                        // The notification update runs on the updater's own executor, and
                        // wk.future then completes with updateFuture.
                        notificationUpdater.taskExecutor.execute(
                            ForegroundTask(notificationUpdater, updateFuture, id, foregroundInfo,
                                context, 1)
                        )
                        future.setFuture(updateFuture)
                    } catch (th: Throwable) {
                        wk.future.setException(th)
                    }
                }
            }
        14 -> {
                // Lowers the priority of the thread running this before the wrapped task.
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND)
                (arg as Runnable).run()
            }
        15 -> {
                val strict = target as GuardedThreadFactory
                // With strictMode set, network access on this thread kills the process; task
                // exceptions go to errorHandler instead of propagating.
                if (strict.strictMode) {
                    StrictMode.setThreadPolicy(
                        StrictMode.ThreadPolicy.Builder().detectNetwork().penaltyDeath().build()
                    )
                }
                try {
                    (arg as Runnable).run()
                } catch (t: Throwable) {
                    strict.errorHandler.handle(t)
                }
            }
        16 -> {
                EventQueue.deliver(target as EventQueue, arg as QueuedEvent)
            }

        17 -> {
                (target as OptionalSource).subscribe(arg as OptionalObserver)
            }
        18 -> {
                (target as ScheduledTaskHolder).worker.schedule(arg as ScheduledItem)
            }
        19 -> {
                (target as DeliveringObserver).downstream.onError(arg as Throwable)
            }
        20 -> {
                (target as DeliveringObserver).downstream.onSuccess(arg)
            }
        21 -> {
                val work = arg as ScheduledWork
                val disposable = work.disposable
                // The scheduled task's disposable takes the place of the one held by the work
                // item, through Disposals.replace.
                val scheduled = (target as TaskWorker).schedule(work)
                Disposals.replace(disposable, scheduled)
            }
        22 -> {
                (arg as DirectTask).javaClass
                (target as DirectWorker).javaClass
                throw NullPointerException()
            }
        23 -> {
                // Kinds 23 and 24 both resume without dispatch, with the continuation and
                // dispatcher swapped between target and arg.
                @Suppress("UNCHECKED_CAST")
                (target as ResumableContinuation<Unit>).resumeUndispatched(arg as TaskDispatcher, Unit)
            }
        24 -> {
                @Suppress("UNCHECKED_CAST")
                (arg as ResumableContinuation<Unit>).resumeUndispatched(target as MainThreadDispatcher, Unit)
            }
        25 -> {
                // Runs queued tasks; after 16 of them it yields by re-dispatching itself if the dispatcher asks for it.
                val self = target as LimitedParallelismDispatcher
                // The counter is local, so a re-dispatched run starts again at 0; for example, a
                // queue of 40 tasks runs 16, yields, runs 16 more, yields, and then runs the last
                // 8.
                var processed = 0
                while (true) {
                    try {
                        (arg as Runnable).run()
                    } catch (t: Throwable) {
                        ExceptionHandling.handle(EmptyCoroutineContext, t)
                    }
                    // The next task is kept in arg so that a re-dispatched run continues with it.
                    arg = self.obtainNextTask() ?: return
                    if (++processed >= 16 && self.dispatcher.isDispatchNeeded()) {
                        // Re-dispatches this same runnable, so the next task stays in arg rather
                        // than being lost.
                        self.dispatcher.dispatch(self, this)
                        return
                    }
                }
            }
        else -> {
                // Every unlisted kind resumes the continuation through its interceptor with target
                // as the failure.
                @Suppress("UNCHECKED_CAST")
                val ccIntercepted = (arg as Continuation<Any?>).intercepted()
                ccIntercepted.resumeWith(Result.failure<Any?>(target as Exception))
            }
    }
    }
}
