/*
 * Holds the current CombinedLoadStates in a StateFlow and notifies listeners whenever an update
 * changes it. The companion builds a new combined state from previous, source and mediator-style
 * states through resolveState, one slot each for refresh, prepend and append.
 */
package app.paging

import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

class LoadStateHolder {
    /**
     * CopyOnWriteArrayList lets listeners be added or removed while update is iterating over them.
     */
    val listeners = CopyOnWriteArrayList<(CombinedLoadStates) -> Unit>()

    val mutableState = MutableStateFlow<CombinedLoadStates?>(null)
    val state = mutableState.asStateFlow()

    /**
     * Compare-and-set retry loop: function may run several times under contention, so it should
     * not have side effects.
     */
    fun update(function: (CombinedLoadStates?) -> CombinedLoadStates?) {
        var shouldDispatch = false
        var combinedState: CombinedLoadStates? = null

        while (true) {
            val stateFlow = mutableState
            val combinedState2 = stateFlow.value
            val state = function(combinedState2)
            // Returning the same state ends the loop without writing or notifying anyone.
            if (combinedState2 == state) {
                break
            }

            if (stateFlow.compareAndSet(combinedState2, state)) {
                combinedState = state
                shouldDispatch = true
                break
            }
        }

        // A successful write of null updates the flow but notifies no listener.
        if (shouldDispatch && combinedState != null) {
            for (listener in listeners) {
                listener(combinedState)
            }
        }

    }

    companion object {
        fun mergeStates(
            holder: LoadStateHolder,
            previous: CombinedLoadStates?,
            next: LoadStates,
            lambdaRefresh: LoadStates?
        ): CombinedLoadStates {
            val previousRefresh = previous?.refresh ?: LoadStateDefaults.INITIAL
            val a = next.refresh
            // Refresh passes next.refresh as both the refresh and the fallback argument, so with
            // no lambdaRefresh the result is simply next.refresh.
            val r = resolveState(previousRefresh, a, a, lambdaRefresh?.refresh)
            val previousPrepend = previous?.prepend ?: LoadStateDefaults.INITIAL
            val r2 = resolveState(previousPrepend, a, next.prepend, lambdaRefresh?.prepend)
            val previousAppend = previous?.append ?: LoadStateDefaults.INITIAL
            val r3 = resolveState(previousAppend, a, next.append, lambdaRefresh?.append)
            return CombinedLoadStates(r, r2, r3, next, lambdaRefresh)
        }

        fun resolveState(
            current: LoadState?,
            nextRefresh: LoadState?,
            lambda: LoadState?,
            otherState: LoadState?
        ): LoadState? {
            // Without another state, the fallback wins regardless of current; for example a
            // previous error on append is replaced by next.append.
            if (otherState == null) {
                return lambda
            }
            // An error is kept unless both the refresh state and the other state are LoadStateDefaults
            if (current is ErrorLoadState && (nextRefresh !is LoadStateDefaults || otherState !is LoadStateDefaults)) {
                return current
            }
            return otherState

        }
    }
}
