package app.login2

import app.mail.util2.MailUtils
import kotlinx.coroutines.flow.update

/**
 * Acts on a result of the login bridge's view model once, then clears it: a page to show goes to
 * the login browser (after a login, startResultLauncher; a server's error page,
 * secondResultLauncher), an alert is shown, and a login with nothing left to show ends the screen.
 */
class UiResultAction(private val fragment: LoginBridgeFragment) : suspend (UiState) -> Unit {
    override suspend fun invoke(result: UiState) {
        val activity = fragment.requireActivity()
        when (result) {
            is AppUrlResult -> fragment.startResultLauncher.launch(navigation.MailUtils.createBrowserIntent(activity, result.url))
            is WebUrlResult -> fragment.secondResultLauncher.launch(navigation.MailUtils.createBrowserIntent(activity, result.url))
            is AlertResult -> MailUtils.showAlertDialog(activity, result.alert)
            is EmptyState -> fragment.listener?.finishWithResult()
        }
        fragment.viewModel.uiState.update { it.copy(result = null) }
    }
}
