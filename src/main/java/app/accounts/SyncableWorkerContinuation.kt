/*
 * Carries the saved worker, state and account of SyncableCoroutineWorker.syncAccount across
 * suspension; on resume it records the result and re-enters syncAccount with itself as the
 * continuation, so those fields are what the resumed call can read back.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "CANNOT_OVERRIDE_INVISIBLE_MEMBER")

package app.accounts

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl
import net.daum.android.mail.background.work.SyncableCoroutineWorker
import net.daum.android.mail.legacy.model.Account

/** Keeps the state of SyncableCoroutineWorker's account coroutine across suspension points. */
class SyncableWorkerContinuation(
    @JvmField val worker: SyncableCoroutineWorker,
    continuation: Continuation<Any?>?
) : ContinuationImpl(continuation) {
    @JvmField var savedWorker: SyncableCoroutineWorker? = null
    @JvmField var state: r5.n_2? = null
    @JvmField var account: Account? = null
    var result: Result<Any?> = Result.success(null)
    @JvmField var label: Int = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // Sets the sign bit and keeps the low bits, so label 1 becomes Int.MIN_VALUE + 1; the flag
        // tells this resumption apart from a fresh call.
        label = label or Int.MIN_VALUE
        return SyncableCoroutineWorker.syncAccount(worker, this)
    }
}
