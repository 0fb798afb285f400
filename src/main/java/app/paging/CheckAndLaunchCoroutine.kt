package app.paging

import app.coroutines.ScopeLauncher
import app.util2.TaskScope
import kotlin.jvm.internal.Ref

/** Runs the launch check on the reporter's task queue and starts [LaunchTask] when the check asks for it. */
class CheckAndLaunchCoroutine(@JvmField val reporter: Reporter) : suspend (TaskScope) -> Unit {

    override suspend fun invoke(scope: TaskScope) {
        // CheckStateTask receives this holder and can set it while the queue runs.
        val launchedFlag = Ref.BooleanRef()
        reporter.taskQueue.run(2, CheckStateTask(reporter, launchedFlag, null))

        // LaunchTask is started only if the check set the flag.
        if (launchedFlag.element) {
            ScopeLauncher.launch(reporter.scope, null, 0, LaunchTask(reporter, null), 3)
        }
    }
}
