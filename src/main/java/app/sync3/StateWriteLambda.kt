/*
 * Stores a non-null value as the holder's pending value, then runs the action with the holder's
 * scope and entries.
 */
package app.sync3

class StateWriteLambda(
    private val value: Any?,
    private val holder: StateHolder,
    private val action: suspend (ScopeState, Map<*, *>) -> Unit
) : suspend () -> Unit {
    override suspend fun invoke() {
        if (value != null) {
            holder.pendingValue.setValue(value)
        }
        action(holder.scope, holder.entries())
    }
}
