/*
 * Waits one second, then posts a TIMEOUT command to the UI state if login is still in progress.
 */
package app.browser

import app.mail.util2.MailUtils
import kotlinx.coroutines.delay

class DelayedEventJob(private val viewModel: LoginWebViewModel) {
    suspend fun run() {
        delay(1000L)
        if (viewModel.loginInProgress) {
                val command = NavigationCommand.TIMEOUT
                MailUtils.updateState(viewModel.uiState, command)
        }
    }
}
