/*
 * Acts as a one-argument callback whose mode picks its job. Mode 0 passes the tag to u_2.a on the
 * receiver and attaches a DispatchingAction built from onDone under key i_2.b. Any other mode logs
 * completion with the given throwable, runs onDone, then reports to the service locator.
 */
package app.sync3

import cinnamon.api.CinnamonClient
import app.ui.compose.DispatchingAction
import app.ui.Logger2
import app.search.ui.ServiceLocator
import t1.a_2
import t1.i_2
import t1.j_2
import t1.u_2
import t1.w_2
import worker.WorkerRegistry

class CompletionLogLambda(
    private val tag: String,
    private val onDone: () -> Unit,
    private val mode: Int
) : (Any?) -> Any {
    override fun invoke(o: Any?): Any = when (mode) {
        0 -> {
            // The argument must be both a w_2 and a j_2, or one of the two casts throws
            // ClassCastException.
            val receiver = o as w_2
            u_2.a(receiver, tag)
            val action = DispatchingAction(1, onDone)
            val key = i_2.b
            (receiver as j_2).d(key, a_2(null, action))
            Unit
        }
        else -> {
            Logger2.printLog(4, "AbsCoroutineWorker", "[AbsCommonCoroutineWorker] " + tag + " completed e:" + (o as Throwable?))
            // onDone runs before onWorkerCompleted, so the locator is told only after this
            // callback has returned.
            onDone()
            // Touching the registry makes sure it is initialised before the locator is used.
            WorkerRegistry.locator
            ServiceLocator.getInstance().onWorkerCompleted()
            Unit
        }
    }
}
