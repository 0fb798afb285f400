/*
 * Decides whether an account may be used as an integrated account. The portal app must report
 * SUPPORT_INTEGRATED_ACCOUNT; then the check passes if fewer than five account models are stored
 * or one stored account matches this checker's ids.
 */
package app.account2

import mail.login.MailLoginSdk
import app.notify2.MailRepository
import account2.toAccountInfo

class IntegratedAccountChecker(private val accountId: String, private val loginId: String?) {

    /////////////////////////////////////////////////////////////////////
    // Methods

    suspend fun check(): Boolean {
        val appStatus = PortalAppStatus.getAppStatus()
        if (appStatus != IntegratedAccountSupport.SUPPORT_INTEGRATED_ACCOUNT) return false
        val accounts = MailRepository.loadAccountModels(MailLoginSdk.context)
        return when {
            // At five or more, a stored loginId equal to accountId matches, or a stored accountId
            // equal to loginId, the latter only when loginId is neither null nor blank.
            accounts.size < 5 -> true
            else -> accounts.map { it.toAccountInfo() }.firstOrNull { accountInfo ->
                accountInfo.loginId == this.accountId
                        || !this.loginId.isNullOrBlank() && accountInfo.accountId == this.loginId
            } != null
        }
    }
}
