package ui

import account.AccountManager2
import app.folder.ThrowingAction
import app.media.MailBackgroundWork

/**
 * The cancel action of an account's interval-sync notification: the account's running interval
 * sync work is cancelled and the next one scheduled again (clearIntervalSync, then
 * scheduleIntervalSync replacing). An id of no account does nothing.
 */
class AccountCommand(private val accountId: Long) : ThrowingAction {
    override fun run() {
        val account = AccountManager2.instance.getAccountById(accountId) ?: return
        MailBackgroundWork.clearIntervalSync(account)
        MailBackgroundWork.scheduleIntervalSync(account, true)
    }
}
