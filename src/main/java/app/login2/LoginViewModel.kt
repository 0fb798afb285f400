/*
 * Turns a Kakao SDK login result into state for the login bridge screen. One MutableStateFlow
 * holds the saved login id, a loading flag and a result. onLoginResult marks loading, calls
 * KakaoMailLogin.login on the IO dispatcher and maps the outcome to one result. Success gives an
 * app URL or an empty state. A LoginException gives a web URL, a custom alert or a generic failure
 * alert. Other failures leave the result unchanged, and the loading flag is cleared at the end.
 */
package app.login2

import app.mail.task.AlertModel
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dialog.DialogTexts
import app.browser.KakaoMailLogin
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.login.LoginException
import loginsdk.R
import net.daum.mf.login.util.kakaosdk.KakaoSdkLoginResult
import app.text.PlainText
import app.text.ResourceText
import app.text.UiText
class LoginViewModel(savedStateHandle: SavedStateHandle) : ViewModel() {
    /**
     * Starts from the value saved under "kakao_login_id", which is null when the handle has no
     * such key.
     */
    val uiState = MutableStateFlow(
        LoginBridgeUiState(
            savedStateHandle["kakao_login_id"],
            false,
            null
        )
    )

    /**
     * A read-only view of the same flow, so collectors see every update made through uiState.
     */
    val uiState2 = uiState.asStateFlow()

    fun onLoginResult(result: KakaoSdkLoginResult) {
        viewModelScope.launch {
            uiState.update { currentState ->
                currentState.copy(isLoading = true)
            }

            // Only the login call runs on Dispatchers.IO. The state updates around it stay on
            // viewModelScope's main dispatcher.
            val loginResult = withContext(Dispatchers.IO) { KakaoMailLogin.login(result) }
            // A null or blank redirect URL, such as one made only of spaces, gives EmptyState
            // instead of an AppUrlResult.
            loginResult.onSuccess { response ->
                val url = response.redirectUrl
                if (!url.isNullOrBlank()) {
                    uiState.update { it.copy(result = AppUrlResult(url)) }
                } else {
                    uiState.update { it.copy(result = EmptyState.INSTANCE) }
                }
            }
            // Only LoginException changes the result. Any other exception keeps the previous
            // result, and only the loading flag is reset below.
            loginResult.exceptionOrNull()?.let { error2 ->
                if (error2 is LoginException) {
                    val redirectUrl = error2.redirectUrl
                    // A non-blank redirect URL wins over any message or buttons. A custom alert is
                    // built only when both the message and the first button's value are non-blank;
                    // otherwise the generic failure alert further down is used.
                    if (!redirectUrl.isNullOrBlank()) {
                        uiState.update { it.copy(result = WebUrlResult(redirectUrl)) }
                    } else if (!error2.message.isNullOrBlank() &&
                        !error2.buttons.getOrNull(0)?.value.isNullOrBlank()
                    ) {
                        // Button clicks open the value of the first or second button
                        val onFirstButtonClick: () -> Unit = {
                            error2.buttons.getOrNull(0)?.value?.let { url -> uiState.update { it.copy(result = WebUrlResult(url)) } }
                        }
                        val onSecondButtonClick: () -> Unit = {
                            error2.buttons.getOrNull(1)?.value?.let { url -> uiState.update { it.copy(result = WebUrlResult(url)) } }
                        }
                        val alertMessage = error2.message
                        val messageText: UiText = if (alertMessage != null) {
                            PlainText(alertMessage)
                        } else {
                            ResourceText(R.string.daum_login_sdk_login_error_failed_message)
                        }
                        val alertTitle = error2.title
                        // A null title falls back to the SDK alert title resource. The message
                        // always comes from error2.message here, because this branch requires it
                        // to be non-blank.
                        val titleText: UiText = if (alertTitle != null) {
                            PlainText(alertTitle)
                        } else {
                            ResourceText(R.string.daum_login_sdk_alert_title)
                        }
                        // Example: buttons [(Retry, url1), (Help, url2), (X, url3)] take the else
                        // branch. The alert shows Retry and Help, which open url1 or url2, and the
                        // third button is ignored. With exactly one button, the second dialog
                        // button gets default text and no click action.
                        val alert = when {
                            error2.buttons.isEmpty() -> AlertModel(
                                titleText,
                                messageText,
                                DialogTexts.defaultButtonText(),
                                onFirstButtonClick
                            )
                            error2.buttons.size == 1 -> AlertModel(
                                titleText,
                                messageText,
                                error2.buttons.getOrNull(0)?.key?.let { PlainText(it) }
                                    ?: DialogTexts.defaultButtonText(),
                                onFirstButtonClick,
                                DialogTexts.defaultButtonText()
                            )
                            else -> AlertModel(
                                titleText,
                                messageText,
                                error2.buttons.getOrNull(0)?.key?.let { PlainText(it) }
                                    ?: DialogTexts.defaultButtonText(),
                                onFirstButtonClick,
                                error2.buttons.getOrNull(1)?.key?.let { PlainText(it) }
                                    ?: DialogTexts.defaultButtonText(),
                                onSecondButtonClick
                            )
                        }
                        // The click lambdas update uiState later, replacing this AlertResult with
                        // a WebUrlResult for the chosen button's value.
                        uiState.update { it.copy(result = AlertResult(alert)) }
                    } else {
                        // Fallback when there is no redirect URL and not both a message and a first
                        // button value.
                        uiState.update {
                            it.copy(result = AlertResult(AlertModel(message = ResourceText(R.string.daum_login_sdk_kakao_login_faliure_message))))
                        }
                    }
                }
            }
            // The result is published before isLoading drops. A collector therefore sees the
            // outcome while loading is still true, and then sees the flag cleared.
            uiState.update { currentState ->
                currentState.copy(isLoading = false)
            }
        }
    }
}
