/*
 * Continuation that records the resumed result, marks itself as resumed and calls Loader.process
 * again with itself. The suppressions allow access to the internal Result.value and
 * ContinuationImpl members.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "CANNOT_OVERRIDE_INVISIBLE_MEMBER")

package app.paging

import app.loading.Loader
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

class ResumeContinuation(val owner: Loader, continuation: Continuation<Any?>?) : ContinuationImpl(continuation) {
    var result: Any? = null
    var label = 0

    // Stores the result, flags the resumed state and re-enters the suspending call
    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result.value
        // Setting the sign bit lets process tell a resumed call from a first call.
        label = label or Int.MIN_VALUE
        return owner.process(null, this)
    }
}
