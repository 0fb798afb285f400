package app.lambdas

import app.login3.LoginCallback
import app.login3.LoginResultInfo
import net.daum.mf.login.model.MailLoginAccount

/**
 * The success step of an account's login refresh (the login SDK's refreshAccounts): the
 * refreshed login goes to the callback as its login result.
 */
class AccountPostLambda(private val callback: LoginCallback, private val kind: Int) : (MailLoginAccount, MailLoginAccount) -> Unit {
    override fun invoke(input: MailLoginAccount, result: MailLoginAccount) {
        callback.onResult(LoginResultInfo(result))
    }
}
