package app.browser

import app.mail.util2.MailUtils
import kotlinx.coroutines.flow.update
import mail.sync4.MailHelper

class MailCreationJob(private val viewModel: LoginWebViewModel, private val email: String) {
    suspend fun run() {
        // On success, the result and isLoading = false are set in a single update. Only on failure
        // is the flag set here cleared with false.
        MailUtils.updateStateFlag(viewModel.uiState, true)
            val outcome = MailHelper.createMailAccount(email)
            if (outcome.isSuccess) {
                val created = outcome.getOrThrow()
                viewModel.uiState.update { it.copy(result = MailCreatedAction(created), isLoading = false) }
            }
            val e = outcome.exceptionOrNull()
            if (e != null) {
                MailUtils.updateStateFlag(viewModel.uiState, false)
            }
        }
}
