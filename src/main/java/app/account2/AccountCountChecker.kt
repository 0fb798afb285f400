/*
 * Reports whether another account may be added: false when the portal app status is NOT_AVAILABLE,
 * otherwise true only while fewer than five mail accounts are stored.
 */
package app.account2

import mail.login.MailLoginSdk
import app.notify2.MailRepository

object AccountCountChecker {

    /////////////////////////////////////////////////////////////////////
    // Methods

    suspend fun check(): Boolean {
        val appStatus = PortalAppStatus.getAppStatus()
        return when {
            appStatus == IntegratedAccountSupport.NOT_AVAILABLE -> false
            else -> MailRepository.getAccounts(MailLoginSdk.context).size < 5
        }
    }
}
