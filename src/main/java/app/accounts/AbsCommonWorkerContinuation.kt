/*
 * Keeps the state of a suspended AbsCommonCoroutineWorker.updateForegroundNotification call.
 * invokeSuspend stores the resume result, marks the label and then calls that method again with
 * itself as the continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "CANNOT_OVERRIDE_INVISIBLE_MEMBER")

package app.accounts

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl
import net.daum.android.mail.background.work.AbsCommonCoroutineWorker

class AbsCommonWorkerContinuation(
    val worker: AbsCommonCoroutineWorker,
    continuation: Continuation<Any?>?
) : ContinuationImpl(continuation) {

    var coroutineResult: Any? = null
    var coroutineLabel: Int = 0
    var savedWorker: AbsCommonCoroutineWorker? = null
    var currentWorker: AbsCommonCoroutineWorker? = null

    override fun invokeSuspend(result: Result<Any?>): Any? {
        coroutineResult = result
        // ORing in Integer.MIN_VALUE sets only the sign bit. The lower bits of the label keep
        // their value, so label 2 becomes 0x80000002.
        coroutineLabel = coroutineLabel or Integer.MIN_VALUE
        return worker.updateForegroundNotification(this)
    }
}
