package app.browser

import app.mail.util2.MailUtils
import kotlinx.coroutines.flow.update
import app.auth.session.AuthTokenResolver
import net.daum.mf.login.model.MailCreationResult

class MailCreationJob(private val viewModel: LoginWebViewModel, private val email: String) {
    suspend fun run() {
        // On success, the result and isLoading = false are set in a single update. Only on failure
        // is the flag set here cleared with false.
        MailUtils.updateStateFlag(viewModel.uiState, true)
            // The glue URL says the login info changed (a mail address was made): the login is
            // fetched again and the new Daum id is the result.
            val outcome = AuthTokenResolver.fetchAccessToken().map { MailCreationResult(it.daumId.orEmpty()) }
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
