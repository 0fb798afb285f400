/*
 * Decides what the login browser does with the start URL saved in the view model's state handle. A
 * missing or blank URL emits NONE. An integration URL shows loading and starts the app login once
 * per saved state. Any other URL goes into the state's action as a UrlHolder for the screen to
 * load.
 */
package app.browser

import app.account2.LoginUrls
import app.mail.util2.MailUtils

class HandleUnifyDaumCoroutine(private val viewModel: LoginWebViewModel) {
    operator fun invoke() {

        val initialUrl = viewModel.savedState.get<String>("url")
        val ignoreEvent = NavigationCommand.NONE
        if (initialUrl != null && initialUrl.isNotBlank()) {
            if (LoginUrls.isIntegrationUrl(initialUrl)) {
                MailUtils.updateStateFlag(viewModel.uiState, loadingState = true)
                val handledFlag = viewModel.savedState.get<Any>("unify_daum_handled")

                // The saved flag survives recreation but the field does not, so a flag without the
                // field means a new view model on an already handled URL. That case emits NONE
                // instead of starting the login again, and with both set nothing is emitted.
                if (handledFlag == true) {
                    if (!viewModel.unifyDaumHandled) {
                        MailUtils.updateState(viewModel.uiState, ignoreEvent)
                    }
                } else {
                    // First visit: mark both copies so a later recreation is detected, then start
                    // the app login (LOGIN, the Kakao sign-in with the unify prompt, which the screen
                    // acts on; nothing else emits it).
                    viewModel.unifyDaumHandled = true
                    viewModel.savedState.set("unify_daum_handled", true)
                    MailUtils.updateState(viewModel.uiState, NavigationCommand.LOGIN)
                }
            } else {
                val urlHolder = UrlHolder(initialUrl)
                // Compare-and-set retry so that only action changes, while isLoading and result
                // keep whatever a concurrent writer set.
                while (true) {
                    val current = viewModel.uiState.value
                    val updated = current.copy(action = urlHolder)
                    val compareAndSet = viewModel.uiState.compareAndSet(current, updated)
                    if (compareAndSet) {
                        return
                    }
                }
            }
        } else {
            MailUtils.updateState(viewModel.uiState, ignoreEvent)
        }
    }
}
