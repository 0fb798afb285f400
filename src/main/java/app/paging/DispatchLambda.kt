/*
 * Adapts a LoadType into a one-argument function that, when invoked, passes it to
 * AccessorState.handle.
 */
package app.paging

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

class DispatchLambda(val loadType: LoadType, val callbacks: PagerCallbacks) :
    Lambda<Unit>(1), Function1<AccessorState, Unit> {
    fun dispatch(it: AccessorState) {
        it.handle(loadType)
        callbacks.javaClass
    }

    /**
     * invoke and dispatch do the same work; invoke exists so the object can be used as a
     * Function1.
     */
    override fun invoke(state: AccessorState) {
        dispatch(state)
    }
}
