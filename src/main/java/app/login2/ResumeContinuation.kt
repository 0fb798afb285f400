/*
 * Continuation that resumes a suspended SuspendTarget.handle call by storing the result, setting
 * the sign bit of state, and calling handle again with null and this continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "CANNOT_OVERRIDE_INVISIBLE_MEMBER")

package app.login2

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl
import suspending.SuspendTarget

/**
 * SuspendTarget.handle 호출을 재개하는 continuation
 */
class ResumeContinuation(
    val owner: SuspendTarget,
    continuation: Continuation<Any?>?
) : ContinuationImpl(continuation) {
    var state = 0
    var result: Result<Any?> = Result.success(null)
    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // 재개 호출임을 표시
        state = state or Int.MIN_VALUE
        return owner.handle(null, this)
    }
}
