/*
 * Carries out one browser event against the BrowserActivity. Navigation commands either finish the
 * screen or step back through the WebView history, and result events set the activity result for
 * the caller. LOGIN starts Kakao account sign-in, and alert events show a dialog. Each handler
 * instance serves a single event: handle() dispatches on it and then, in every case, calls
 * MailUtils.updateResult on the view model's uiState with null.
 */
package app.browser

import android.app.Activity
import android.content.Intent
import com.kakao.sdk.common.model.ClientError
import com.kakao.sdk.common.model.ClientErrorCause
import com.kakao.sdk.user.UserApiClient
import app.mail.util2.MailUtils
import com.kakao.sdk.auth.model.Prompt
import kakao.login.toKakaoSdkLoginResult
import net.daum.mf.login.ui.browser.BrowserActivity

internal class BrowserActionHandler(
    private val action: BrowserEvent,
    private val activity: BrowserActivity
) {
    fun handle() {
        when (action) {
            NavigationCommand.FINISH -> activity.finish()
            NavigationCommand.BACK -> {
                // With no WebView there is no history to walk, so BACK just closes the screen.
                val web = activity.webView
                if (web == null) {
                    activity.finish()
                } else {
                    // Finishes when history is missing or holds no earlier entry; otherwise goes
                    // back one page.
                    val hist = web.copyBackForwardList()
                    if (hist == null || hist.currentIndex <= 0) {
                        activity.finish()
                    } else {
                        web.goBack()
                    }
                }
            }
            is OkResult -> {
                // RESULT_OK is set even when shouldFinish is false; the screen then stays open and
                // the result is delivered whenever it finishes later.
                activity.setResult(Activity.RESULT_OK)
                if (action.shouldFinish) {
                    activity.finish()
                }
            }
            is CancelResult -> activity.setResult(Activity.RESULT_CANCELED)
            is MailCreatedAction -> {
                val result = action.result
                val intent = Intent()
                // The MailCreationResult travels back to the caller in this intent extra.
                intent.putExtra("key.mail.creation.result", result)
                activity.setResult(Activity.RESULT_OK, intent)
            }
            NavigationCommand.LOGIN -> {
                val vm = activity.viewModel
                // The success and error handlers wrap the same view model and differ only in the
                // second argument, 0 for the success path and 1 for the error path.
                val onSuccess = LoginResultHandler(vm, 0)
                val onError = LoginResultHandler(vm, 1)
                vm.loginInProgress = true
                val act = activity
                // Sign-in is only launched while the activity is neither finishing nor destroyed;
                // otherwise nothing is started.
                if (!act.isFinishing() && !act.isDestroyed()) {
                    val prompts = listOf(Prompt.LOGIN, Prompt.UNIFY_DAUM)
                    // The Kakao sign-in: a token goes on as the SDK's login result, an error (or
                    // neither) to onError.
                    UserApiClient.instance.loginWithKakaoAccount(act, prompts, null) { token, error ->
                        when {
                            error != null -> onError(error)
                            token != null -> onSuccess(toKakaoSdkLoginResult(token, false))
                            else -> onError(ClientError(ClientErrorCause.Unknown))
                        }
                    }
                }
            }
            is ShowAlertAction -> MailUtils.showAlertDialog(activity, action.alert)
        }
        // This runs after every branch, whichever event was handled.
        MailUtils.updateResult(
            activity.viewModel.uiState,
            null
        )
    }
}
