/*
 * Holds the login state shared across the app: the current account, a state flow that starts
 * paused, and a flow carrying the last login error. Each update sets all three together.
 */
package app.login.web

import app.login.Login
import app.login.LoginAccount
import app.login.LoginException
import app.login.TimestampedState
import app.login.PausedState
import app.login.StoppedState
import kotlinx.coroutines.flow.MutableStateFlow

object AuthStateHolder {

    var session: LoginAccount? = null

    @JvmField
    val stateFlow = MutableStateFlow<TimestampedState>(PausedState.instance)
    val errorFlow = MutableStateFlow<LoginException?>(null)

    fun updateState(state: Login) {
        session = state.account
        // The error is cleared before the new state is published, so observers of a new login
        // never see an old error.
        errorFlow.value = null
        stateFlow.value = state
    }

    fun resetState(state: StoppedState, error: LoginException? = null) {
        session = null
        errorFlow.value = error
        stateFlow.value = state
    }
}
