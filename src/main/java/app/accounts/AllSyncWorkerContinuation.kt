/*
 * Resumable state for a suspended AllSyncWorker.doWork call. invokeSuspend saves the resume
 * result, sets the label's sign bit while keeping its lower bits, and calls doWork again with this
 * continuation, returning whatever doWork returns.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "CANNOT_OVERRIDE_INVISIBLE_MEMBER")

package app.accounts

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl
import net.daum.android.mail.background.work.AllSyncWorker

class AllSyncWorkerContinuation(
    val worker: AllSyncWorker,
    continuation: Continuation<Any?>?
) : ContinuationImpl(continuation) {

    var coroutineResult: Any? = null
    var coroutineLabel: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        coroutineResult = result
        coroutineLabel = coroutineLabel or Integer.MIN_VALUE
        return worker.doWork(this)
    }
}
