/*
 * Holds the locals of SendMailWorker.sendMail while it is suspended, and on resume stores the
 * incoming result and calls sendMail again with itself as the continuation, passing null for the
 * other two arguments.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "CANNOT_OVERRIDE_INVISIBLE_MEMBER")

package app.accounts

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl
import net.daum.android.mail.background.work.SendMailWorker
import net.daum.android.mail.legacy.model.WriteEntity

/** Keeps the state of SendMailWorker's sending coroutine across suspension points. */
class SendMailWorkerContinuation2(
    @JvmField val worker: SendMailWorker,
    continuation: Continuation<Any?>?
) : ContinuationImpl(continuation) {
    @JvmField var writeEntity: WriteEntity? = null
    @JvmField var state: z8.m_2? = null
    var result: Result<Any?> = Result.success(null)
    @JvmField var label: Int = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // ORs in the sign bit while keeping the low bits, so label 2 becomes Int.MIN_VALUE + 2;
        // the flag marks this call as a resumption rather than a fresh start.
        label = label or Int.MIN_VALUE
        return SendMailWorker.sendMail(worker, null, null, this)
    }
}
