/*
 * Runs one sync pass for a worker and stretches it to a minimum duration. runWork first asks
 * WorkManager about the unique work "onetime_lazy_init" and returns retry while any of it is
 * running or enqueued. It returns success when cancelling the account's interval-sync tag reports
 * true, and otherwise hands workerTask to SyncableCoroutineWorker.runSync. Whichever result is
 * chosen, the method then suspends until at least startupDelay milliseconds have passed since it
 * began, and it logs the result before returning it.
 */
package app.accounts

import android.util.Log
import androidx.work.ListenableWorker
import kotlinx.coroutines.delay
import app.media.MailBackgroundWork
import app.mail.util2.MailUtils
import app.ui.Logger2
import app.util2.ViewUtils
import androidx.work.WorkInfo
import androidx.work.WorkManager
import java.util.concurrent.TimeUnit
import net.daum.android.mail.background.work.AbsCommonCoroutineWorker
import net.daum.android.mail.background.work.AllSyncWorker
import net.daum.android.mail.background.work.SyncableCoroutineWorker

class AbsWorkerRunCoroutine(
    val tag: String,
    val worker: AbsCommonCoroutineWorker,
    val startupDelay: Long,
    val workerTask: AllSyncWorker
) {
    suspend fun runWork(): Any? {
        val startTime = System.currentTimeMillis()
        Logger2.printLog(Log.INFO, "AbsCoroutineWorker", "$tag start ${MailUtils.getAccountName(worker)} ${worker.id}")
        val result = run {
            val scheduler = WorkManager.getInstance(workerTask.applicationContext)
            // get blocks the calling thread for up to five seconds. If the future does not
            // complete in time, get throws instead of returning a list.
            val statuses = scheduler.getWorkInfosForUniqueWork("onetime_lazy_init").get(5, TimeUnit.SECONDS)
            // A single running or enqueued entry is enough to return retry. Entries in any other
            // state are ignored.
            statuses.forEach { if (it.state == WorkInfo.State.RUNNING || it.state == WorkInfo.State.ENQUEUED) {
                Logger2.printLog(Log.WARN, "AbsCoroutineWorker",
                    "[${if (workerTask.isOneTimeWork) "AllSyncOneTimeWorker" else "AllSyncWorker"}] retry ")
                // return@run leaves only the run block, so the padding delay and the finish log
                // below still happen.
                return@run ListenableWorker.Result.retry()
            } }

            // When cancelling the account's interval-sync tag reports true, this run ends at once
            // (as success, like the auto-login pass).
            if (workerTask.account != null &&
                    workerTask.cancelWorkByTag(MailBackgroundWork.createIntervalSyncTag(workerTask.account!!))) {
                return@run ListenableWorker.Result.success()
            }

            SyncableCoroutineWorker.runSync(workerTask)
        }
        // Example: with startupDelay 3000 and a pass that took 1200 ms, the remaining 1800 ms are
        // logged and waited out. If the pass took 3000 ms or more, nothing is delayed.
        val elapsed = System.currentTimeMillis() - startTime
        (startupDelay > elapsed).takeIf { it }?.also {
            ViewUtils.logWithLong(
                StringBuilder().append(tag).append(" ").append(MailUtils.getAccountName(worker)).append("  delay more-time "),
                startupDelay - elapsed, Log.DEBUG, "AbsCoroutineWorker")
            // delay suspends the coroutine without blocking its thread, and cancelling the
            // coroutine ends the wait early.
            delay(startupDelay - elapsed)
        }
        Logger2.printLog(Log.INFO, "MailBackgroundWork", "$tag finish ${MailUtils.getAccountName(worker)} ${worker.id} result=>$result")
        return result
    }
}
