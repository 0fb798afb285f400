package app.browser

import app.mail.util2.MailUtils

class SuspendRequestJob(private val viewModel: LoginWebViewModel) {
    suspend fun run() {
        MailUtils.updateStateFlag(viewModel.uiState, true)
            // A successful logout reports OkResult(true). A failure reports ERROR.
            val r = MailUtils.logoutAccount()
            if (r.isSuccess) {
                MailUtils.updateState(viewModel.uiState, OkResult(true))
            }
            val e = r.exceptionOrNull()
            if (e != null) {
                MailUtils.updateState(viewModel.uiState, NavigationCommand.ERROR)
            }
        }
}
