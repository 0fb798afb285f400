/*
 * Cancels the held task when a sync event passes the predicate, unless the task has already
 * finished. A null holder element passes the check, but the safe call then does nothing.
 */
package app.mail.sync2

import app.task.TaskHandle
import kotlin.jvm.internal.Ref

class PendingCallbackHandler(private val holder: Ref.ObjectRef<TaskHandle?>, private val predicate: (SyncEvent) -> Boolean) :
    (SyncEvent) -> Unit {
    override fun invoke(p1: SyncEvent) {
        if ((predicate)(p1)) {
            val element = holder.element
            if (element == null || !element.isFinished()) {
                holder.element?.cancel()
            }
        }
    }
}
