/*
 * Holds the locals that PagingState.fetch keeps across a suspension, and re-enters fetch when the
 * coroutine resumes. On resume, invokeSuspend stores the outcome in result, marks label and calls
 * fetch with null for its other two arguments and with this object, so the re-entered fetch has
 * only these saved fields to continue from.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "CANNOT_OVERRIDE_INVISIBLE_MEMBER")

package app.paging

import app.flow.ValueSink
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.jvm.internal.Ref

/** Continuation of [PagingState.fetch]; holds its suspended locals and re-enters it on resume. */
class StateContinuation(
    @JvmField val owner: PagingState,
    completion: Continuation<Any?>?
) : ContinuationImpl(completion) {
    @JvmField var savedState: PagingState? = null
    @JvmField var savedRequest: PagingRequest? = null
    @JvmField var savedHint: PagingHint? = null
    @JvmField var savedCount: Ref.IntRef? = null
    @JvmField var savedObject: Any? = null
    @JvmField var savedElement: Any? = null
    @JvmField var savedItem: Any? = null
    @JvmField var savedEntry: Any? = null
    @JvmField var savedValue: Any? = null
    @JvmField var savedTarget: Any? = null
    @JvmField var savedSink: ValueSink? = null
    @JvmField var savedIndex: Int = 0
    @JvmField var savedSize: Int = 0
    @JvmField var result: Any? = null
    @JvmField var label: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // sign bit tells the resumed function it is re-entered from here
        label = label or Int.MIN_VALUE
        // fetch's return value goes straight back to the resuming caller, including a suspension
        // marker if fetch suspends again.
        return PagingState.fetch(owner, null, null, this)
    }
}
