/*
 * Callback that receives the outcome of a Kakao SDK login. Kind 0 gets a KakaoSdkLoginResult and
 * finishes the login in KakaoLoginCoroutine on viewModelScope; any other kind gets a Throwable and
 * ends loading. Both paths first clear loginInProgress.
 */
package app.browser

import androidx.lifecycle.viewModelScope
import kakao.login.isCancelledError
import app.mail.task.AlertModel
import app.text.ResourceText
import kotlinx.coroutines.launch
import mail.login.R
import net.daum.mf.login.util.kakaosdk.KakaoSdkLoginResult

class LoginResultHandler(
    private val viewModel: LoginWebViewModel,
    private val kind: Int,
) : (Any?) -> Unit {

    override fun invoke(value: Any?) {
        if (kind == 0) {
            // The cast throws if value is not the type its kind expects, so callers must pair kind
            // and value.
            val loginResult = value as KakaoSdkLoginResult
            viewModel.loginInProgress = false
            viewModel.viewModelScope.launch {
                KakaoLoginCoroutine(loginResult, viewModel).invoke()
            }
        } else {
            val throwable = value as Throwable
            viewModel.loginInProgress = false
            while (true) {
                val current = viewModel.uiState.value
                // A cancelled login is dropped with IGNORE; any other error shows the failure
                // alert, whose OK sends event 2.
                val type = if (throwable.isCancelledError()) {
                    NavigationCommand.IGNORE
                } else {
                    ShowAlertAction(
                        AlertModel(
                            message = ResourceText(R.string.daum_login_sdk_kakao_login_faliure_message),
                            onOk = SendEventLambda(viewModel, 2),
                        ),
                    )
                }
                val updated = current.copy(isLoading = false, result = type)
                val compareAndSet = viewModel.uiState.compareAndSet(current, updated)
                if (compareAndSet) {
                    return
                }
            }
        }
    }
}
