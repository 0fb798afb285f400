/*
 * When invoked, posts a navigation command to the view model's UI state: kind 0 sends ERROR, and
 * kind 1 or any other value sends CANCEL.
 */
package app.browser

import app.mail.util2.MailUtils

class SendEventLambda(private val viewModel: LoginWebViewModel, private val kind: Int) : () -> Unit {
        fun sendEvent() {
            val cancel = NavigationCommand.CANCEL
        when (kind) {
                0 -> MailUtils.updateState(viewModel.uiState, NavigationCommand.ERROR)
                1 -> MailUtils.updateState(viewModel.uiState, cancel)
                else -> MailUtils.updateState(viewModel.uiState, cancel)
            }
        }
        override fun invoke() {
        sendEvent()
        }
}
