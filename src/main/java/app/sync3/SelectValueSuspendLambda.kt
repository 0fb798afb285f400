/*
 * Updates a holder's selection inside a suspend scope. A value missing from the holder's entries
 * is selected only if allowed. Otherwise the action runs under the holder's mutex through
 * StateWriteLambda, after which the key whose entry lies near the current value becomes the
 * selection.
 */
package app.sync3

class SelectValueSuspendLambda(
    private val value: Any?,
    private val holder: StateHolder,
    private val source: x.r1_2,
    private val action: suspend (ScopeState, Map<*, *>) -> Unit
) : suspend (vd.h0_2) -> Unit {
    override suspend fun invoke(scope: vd.h0_2) {
        // A null value never takes this early exit; a missing value skips the locked write whether
        // or not isAllowed approves it.
        if (value != null && !holder.entries().containsKey(value)) {
            if (holder.isAllowed(value) as Boolean) {
                holder.selectedValue.setValue(value)
            }
            return
        }
        try {
            val mutex = holder.mutex
            vd.i0_2.c(MutexRunLambda(source, mutex, StateWriteLambda(value, holder, action), null))
        } finally {
            if (value != null) {
                holder.pendingValue.setValue(null)
            }
            // Select the key whose value lies within 0.5 of the current value.
            val entry = holder.entries().entries.firstOrNull {
                Math.abs((it.value as Number).toFloat() - holder.currentValue()) < 0.5f
            }
            val selectedKey = entry?.key
            if (selectedKey != null && holder.isAllowed(selectedKey) as Boolean) {
                holder.selectedValue.setValue(selectedKey)
            }
        }
    }
}
