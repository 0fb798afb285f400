/*
 * Suspend task for LoginActivity that shows the loading view, runs the account check on the IO
 * dispatcher, then lets the pending authenticator request continue or shows a maximum simple
 * account alert, and finally hides the loading view.
 */
package app.login2

import android.view.View
import app.sidemenu.MultiActionLambda
import app.mail.task.AlertModel
import kotlinx.coroutines.CoroutineScope
import app.account2.AccountCountChecker
import app.mail.util2.MailUtils
import app.text.ResourceText
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import loginsdk.R
import net.daum.mf.login.ui.login.LoginActivity

/**
 * 로그인 로딩 태스크
 */
class LoginLoadingTask(val activity: LoginActivity) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        activity.binding.loading.visibility = View.VISIBLE

        // Only the check runs on IO; execution returns to the caller's context before views are
        // touched.
        val currentSimpleAccountCount = withContext(Dispatchers.IO) { AccountCountChecker.check() }

        if (currentSimpleAccountCount) {
            val currentAuthenticatorResponse = activity.accountAuthenticatorResponse
            // A null authenticator response skips this call.
            currentAuthenticatorResponse?.onRequestContinued()
        } else {
            val alertModel = AlertModel(
                message = ResourceText(R.string.daum_login_sdk_max_simple_account_message),
                onOk = { MultiActionLambda(activity, 9).invoke() },
            )
            MailUtils.showAlertDialog(activity, alertModel)
        }
        // Both branches reach this line, but an exception from the check skips it and leaves the
        // loading view visible.
        activity.binding.loading.visibility = View.GONE
    }
}
