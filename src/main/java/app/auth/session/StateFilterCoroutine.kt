/*
 * Suspend predicate over timestamped states that is true for every state except paused and active
 * ones.
 */
package app.auth.session

import app.login.ActiveState
import app.login.PausedState
import app.login.TimestampedState

class StateFilterCoroutine : suspend (TimestampedState) -> Boolean {
    override suspend fun invoke(state: TimestampedState): Boolean {
        return !(state is PausedState) && !(state is ActiveState)
    }

}
