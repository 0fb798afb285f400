package app.login2

import android.view.View
import app.sidemenu.MultiActionLambda
import app.mail.task.AlertModel
import kotlinx.coroutines.CoroutineScope
import app.account2.AccountCountChecker
import loginres.LoginStrings
import mailutil.MailUtils
import net.daum.mf.login.ui.login.LoginActivity
import uitext.TextMessage

/**
 * 로그인 로딩 태스크
 */
class LoginLoadingTask(val activity: LoginActivity) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The loading view covers the account check and whichever branch follows it.
        activity.binding.loading.visibility = View.VISIBLE

        // The result is cast to Boolean. False shows the maximum-simple-account alert, and true
        // continues the authenticator request.
        val currentSimpleAccountCount = MailUtils.withContextCompat(kotlinx.coroutines.Dispatchers.IO, AccountCountChecker(2, null))

        if (currentSimpleAccountCount as Boolean) {
            val currentAuthenticatorResponse = activity.accountAuthenticatorResponse
            // When there is no authenticator response, nothing is signalled.
            currentAuthenticatorResponse?.onRequestContinued()
        } else {
            val alertModel = AlertModel(
                null,
                TextMessage(LoginStrings.daum_login_sdk_max_simple_account_message),
                null,
                MultiActionLambda(activity, 9),
                null,
                null,
                null,
                501
            )
            vd.i_2.S0(activity, alertModel)
        }
        activity.binding.loading.visibility = View.GONE
    }
}
