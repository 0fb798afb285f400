/*
 * Cancels notification 100 on behalf of a MailAppAliveWorker. Case 0 logs and cancels at once. Any
 * other case index posts a fresh case-0 action to the main thread 500 ms later, so the cancel
 * always ends up in the case-0 branch.
 */
package app.accounts

import android.util.Log
import app.folder.AppExecutor
import app.ui.Logger2
import app.util.MailUtils
import net.daum.android.mail.background.work.MailAppAliveWorker

class AppAliveCancelAction(
    private val worker: MailAppAliveWorker,
    private val caseIndex: Int,
) : () -> Unit {

    override fun invoke() {
        execute()
    }

    private fun execute() {
        when (caseIndex) {
            0 -> {
                Logger2.printLog(
                    Log.INFO,
                    "AbsCoroutineWorker",
                    if (worker.isOneTimeWork) "AppAliveOneTimeWorker cancel notification for MailAppAliveWorker" else "AppAliveWorker cancel notification for MailAppAliveWorker"
                )
                MailUtils.cancelNotification(100)
            }

            else -> {
                AppExecutor.runMainDelayed(500L, AppAliveCancelAction(worker, 0))
            }
        }
    }
}
