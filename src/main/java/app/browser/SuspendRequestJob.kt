package app.browser

import app.mail.util2.MailUtils
import account2.ClearAccountLambda
import app.login.StoppedState
import app.login.web.AuthStateHolder
import com.kakao.sdk.auth.TokenManagerProvider

class SuspendRequestJob(private val viewModel: LoginWebViewModel) {
    suspend fun run() {
        MailUtils.updateStateFlag(viewModel.uiState, true)
            // A successful logout reports OkResult(true). A failure reports ERROR.
            // The member left: the login is cleared (stored account, SDK token, state).
            val r = runCatching {
                ClearAccountLambda().invoke()
                TokenManagerProvider.instance.manager.clear()
                AuthStateHolder.resetState(StoppedState.instance)
            }
            if (r.isSuccess) {
                MailUtils.updateState(viewModel.uiState, OkResult(true))
            }
            val e = r.exceptionOrNull()
            if (e != null) {
                MailUtils.updateState(viewModel.uiState, NavigationCommand.ERROR)
            }
        }
}
