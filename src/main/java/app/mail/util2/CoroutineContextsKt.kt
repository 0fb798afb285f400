/*
 * Extension functions that combine coroutine contexts and find a completion frame on a
 * continuation's caller chain. mergeContexts joins two contexts. newCoroutineContext builds on it
 * for a scope and falls back to Dispatchers.Default. findUndispatchedCompletion climbs
 * CoroutineStackFrame callers.
 */
package app.mail.util2

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.jvm.internal.CoroutineStackFrame
import app.mail.util2.q0_2
import app.mail.util2.q2_2
import app.mail.util2.r2_2
import app.mail.util2.v_2
import app.mail.util2.w_2

internal fun CoroutineContext.mergeContexts(result: CoroutineContext, plusInside: Boolean): CoroutineContext {
    val left = this
    val hasElementsLeft = left.fold(false, BooleanFoldFn)
    val hasElementsRight = result.fold(false, BooleanFoldFn)
    if (!hasElementsLeft && !hasElementsRight) return left + result
    // Slow-path: both contexts are folded before they are joined
    var leftoverContext: CoroutineContext = result
    val folded = left.fold<CoroutineContext>(EmptyCoroutineContext, w_2(2))
    if (hasElementsRight) {
        leftoverContext = leftoverContext.fold<CoroutineContext>(EmptyCoroutineContext, v_2.d)
    }
    return folded + leftoverContext
}

internal fun CoroutineScope.newCoroutineContext(context: CoroutineContext): CoroutineContext {
    val combined = coroutineContext.mergeContexts(context, true)
    // The default dispatcher is added only when the merged context has no interceptor, so an
    // interceptor passed in or inherited from the scope wins.
    return if (combined !== Dispatchers.Default && combined[ContinuationInterceptor] == null)
        combined + Dispatchers.Default else combined
}

internal fun Continuation<*>.findUndispatchedCompletion(context: CoroutineContext, startCompletion: Any?): q2_2? {
    if (this !is CoroutineStackFrame) return null
    if (context.get(r2_2.b) == null) return null
    // Walk up the caller frames until a q0_2 frame or the first q2_2 frame is reached
    var frame: CoroutineStackFrame = this
    var completion: q2_2? = null
    // The loop tests for q0_2 before stepping up, so the starting frame can end the walk but is
    // never itself returned as the completion.
    while (frame !is q0_2) {
        frame = frame.callerFrame ?: break
        if (frame is q2_2) {
            completion = frame
            break
        }
    }
    completion?.e0(context, startCompletion)
    return completion
}
