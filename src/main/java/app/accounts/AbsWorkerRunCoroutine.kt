package app.accounts

import app.media.MailBackgroundWork
import app.mail.util.ListenableWorkerResult
import app.mail.util.RetryResult
import app.mail.util.WorkState
import app.mail.util.WorkStatusInfo
import app.mail.util2.CoroutineDelay
import app.mail.util2.MailUtils
import app.ui.AppLogger
import app.util2.ViewUtils
import app.work.MailWorkScheduler
import java.util.concurrent.TimeUnit
import net.daum.android.mail.background.work.AbsCommonCoroutineWorker
import net.daum.android.mail.background.work.AllSyncWorker
import net.daum.android.mail.background.work.SyncableCoroutineWorker
import worktasks.LazyInitTask
import worktasks.LazyInitTaskImpl

class AbsWorkerRunCoroutine(
    val tag: String,
    val worker: AbsCommonCoroutineWorker,
    val startupDelay: Long,
    val workerTask: AllSyncWorker
) {
    /**
     * Yields a retry result, a skipped result or the sync result. It never returns sooner than
     * startupDelay ms after starting.
     */
    suspend fun runWork(): Any? {
        val t0 = System.currentTimeMillis()
        AppLogger.printLog(4, "AbsCoroutineWorker", "$tag start ${MailUtils.getAccountName(worker)} ${worker.workerInfo.workName}")
        val result = run {
            val scheduler = MailWorkScheduler.getInstance(workerTask.appContext)
            val task: LazyInitTask = LazyInitTaskImpl(scheduler, "onetime_lazy_init", 1)
            scheduler.workExecutor.executor.execute(task)
            // Waits at most 5 seconds for the status list of the lazy-init work.
            val statuses = (task.future.get(5, TimeUnit.SECONDS) as Iterable<WorkStatusInfo>)
            // Any running or enqueued entry makes this run return a retry result without syncing.
            statuses.forEach { if (it.state == WorkState.RUNNING || it.state == WorkState.ENQUEUED) {
                AppLogger.printLog(5, "AbsCoroutineWorker",
                    "[${if (workerTask.isOneTimeWork()) "AllSyncOneTimeWorker" else "AllSyncWorker"}] retry ")
                return@run RetryResult()
            } }

            // When cancelling the account's interval-sync tag reports true, this run ends as
            // skipped.
            if (workerTask.getAccount() != null &&
                    workerTask.cancelWorkByTag(MailBackgroundWork.createIntervalSyncTag(workerTask.getAccount()!!))) {
                return@run ListenableWorkerResult.skipped()
            }

            SyncableCoroutineWorker.runSync(workerTask)
        }
        // Pads short runs. Example: startupDelay 3000 with elapsed 1200 waits another 1800 ms.
        val elapsed = System.currentTimeMillis() - t0
        (startupDelay > elapsed).takeIf { it }?.also {
            ViewUtils.logWithLong(
                StringBuilder().append(tag).append(" ").append(MailUtils.getAccountName(worker)).append("  delay more-time "),
                startupDelay - elapsed, 3, "AbsCoroutineWorker")
            CoroutineDelay.delay(startupDelay - elapsed)
        }
        AppLogger.printLog(4, "MailBackgroundWork", "$tag finish ${MailUtils.getAccountName(worker)} ${worker.workerInfo.workName} result=>$result")
        return result
    }
}
