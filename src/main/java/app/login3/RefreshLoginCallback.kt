/*
 * Refreshes a login by building the account from each successful result, with no identity check.
 * Failures go unchanged to the wrapped callback.
 */
package app.login3

import app.mail.util.MailUtils
import net.daum.android.mail.command.cinnamon.model.AccountPreset
import net.daum.android.mail.legacy.model.Account

class RefreshLoginCallback
constructor(private val account: Account,
            preset: AccountPreset,
            desc: String,
            val callback: LoginCallback) : LoginCallback {
    override fun onResult(status: LoginResultInfo) {
        // Uses the same flag and DefaultValues type 0 as the matched path of ReLoginCallback.
        MailUtils.makeCinnamonAccount(MailUtils.getApplicationInstance().applicationContext, status, false, DefaultValues(this, status, 0))
    }

    override fun onFailure(errorCode: Int, errorMessage: String, loginId: String) {
        callback.onFailure(errorCode, errorMessage, loginId)
    }

}
