/*
 * Rx Consumer for a migration's outcome: kind 0 receives the success value and any other kind
 * receives the error.
 */
package app.migration

import app.migration.state.MigrationState
import app.ui.Logger2
import io.reactivex.functions.Consumer

class MigrationResultHandler(
    val state: MigrationState,
    val kind: Int,
) : Consumer<Any?> {

    override fun accept(result: Any?) {
        when (kind) {
            0 -> {
                // Observable value: success
                result as Boolean
                // The Boolean cast throws on any other value, and the value itself does not change
                // what happens. When completionFlag holds a callback, the shared registry state
                // completes before the callback runs.
                val next = state.completionFlag as Function0<*>?
                if (next != null) {
                    MigrationRegistry.sharedState.onComplete()
                    next.invoke()
                }
            }
            else -> {
                // Throwable: error
                val e = result as Throwable
                val next = state.completionFlag as Function0<*>?
                if (next != null) {
                    MigrationRegistry.sharedState.onComplete()
                    next.invoke()
                }
                // The error is logged whether or not a callback ran.
                Logger2.error("Migration", "migrate", e)
            }
        }
    }
}
