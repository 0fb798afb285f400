/*
 * Completes a Kakao SDK login through KakaoMailLogin and reports the outcome in the view model's
 * UI state. Success emits OkResult(true). Failure stops loading and shows the Kakao login failure
 * alert, whose OK sends event 1 through SendEventLambda.
 */
package app.browser

import app.mail.task.AlertModel
import app.mail.util2.MailUtils
import app.text.ResourceText
import mail.login.R
import net.daum.mf.login.util.kakaosdk.KakaoSdkLoginResult

class KakaoLoginCoroutine(
    private val loginResult: KakaoSdkLoginResult,
    private val viewModel: LoginWebViewModel,
) {
    suspend operator fun invoke() {
        val result = KakaoMailLogin.login(loginResult)
        if (result.isSuccess) {
            val state = OkResult(true)
            MailUtils.updateState(viewModel.uiState, state)
        }
        if (result.isFailure) {
            // The alert and the cleared loading flag are written in one compare-and-set retry, so
            // neither can be seen without the other.
            while (true) {
                val current = viewModel.uiState.value
                val state = ShowAlertAction(
                    AlertModel(
                        message = ResourceText(R.string.daum_login_sdk_kakao_login_faliure_message),
                        onOk = SendEventLambda(viewModel, 1),
                    ),
                )
                val updated = current.copy(isLoading = false, result = state)
                val compareAndSet = viewModel.uiState.compareAndSet(current, updated)
                if (compareAndSet) {
                    return
                }
            }
        }
    }
}
