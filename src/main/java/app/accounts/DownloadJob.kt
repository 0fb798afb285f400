/*
 * Runs a download task under WorkManager with a cap on attempts. execute checks runAttemptCount
 * and shows the foreground notification if the task is not yet downloaded. It then runs
 * downloadTask.start on Dispatchers.Default, with a DownloadWorkerNotifier that wraps a
 * TransferNotifier. Any throwable, cancellation included, becomes a retry result with a warning
 * snackbar. The finally block cancels the task's notification, and the run is then padded to
 * delayMillis before it returns.
 */
package app.accounts

import app.notify2.MailNotifier
import androidx.work.ListenableWorker
import android.util.Log
import app.download.worker.DownloadWorkerNotifier
import kotlinx.coroutines.withContext
import app.notification2.TransferNotifier
import app.ui.Logger2
import app.util.MailUtils
import kotlinx.coroutines.delay
import mail.widget.ActionDispatchHolder
import net.daum.android.mail.R
import net.daum.android.mail.background.work.AbsCommonCoroutineWorker
import net.daum.android.mail.background.work.DownloadWorker
import app.media.MediaContentHelper
import kotlinx.coroutines.Dispatchers
import java.util.concurrent.CancellationException

class DownloadJob(
    private val tag: String,
    private val worker: AbsCommonCoroutineWorker,
    private val delayMillis: Long,
    private val downloadWorker: DownloadWorker
) {

    suspend fun execute(): ListenableWorker.Result {
        val start = System.currentTimeMillis()
        Logger2.printLog(Log.INFO, "AbsCoroutineWorker", "$tag start ${MediaContentHelper.filterAndJoinTags(HashSet(worker.tags))} ${worker.id}")


        // main

        var result: ListenableWorker.Result

        try {
            var down_retry = 3
            // runAttemptCount is WorkManager's count of earlier attempts for this work, so the
            // first run sees 0.
            val down_retryCount = downloadWorker.runAttemptCount
            // The download runs while runAttemptCount is 0, 1 or 2. From 3 on, it only logs and
            // returns a failure result.
            if (down_retryCount < down_retry) {
                // A task that is already downloaded skips the foreground notification, but start
                // is still called.
                if (!downloadWorker.downloadTask.isDownloaded()) {
                    downloadWorker.updateForegroundNotification()
                }

                Logger2.printLog(Log.INFO, "DownloadWorker", "DownloadWorker start " + downloadWorker.downloadTask)
                // execute suspends until this block returns, and anything thrown by start reaches
                // the catch below.
                withContext(Dispatchers.Default) {
                    val t = TransferNotifier(downloadWorker.applicationContext)
                    downloadWorker.downloadTask.start(DownloadWorkerNotifier(downloadWorker, t), null)
                }
                Logger2.printLog(Log.INFO, "DownloadWorker", "DownloadWorker success " + downloadWorker.downloadTask)

                result = ListenableWorker.Result.success()

            } else {
                Logger2.printLog(Log.INFO, "DownloadWorker", "DownloadWorker start retry=" + down_retryCount + " failed")

                // A failure result ends the work with no further attempts, unlike the retry
                // results from the catch.
                result = ListenableWorker.Result.failure()
            }
        } catch (e: Throwable) {
            Logger2.error("DownloadWorker", "DownloadWorker fail caused:" + e.localizedMessage, e)

            // This catch also receives coroutine cancellation. Only the user message differs
            // between the two branches; both return a retry result.
            if(e is CancellationException) {
                // showSnackbarSimple may return null, and then nothing is shown.
                ActionDispatchHolder.dispatcher.showSnackbarSimple(null, downloadWorker.applicationContext.getString(R.string.download_cancled), MailNotifier.TYPE_WARN)?.show()
                result = ListenableWorker.Result.retry()
            } else {
                // The message is the download_fail string followed by the exception message in
                // parentheses.
                ActionDispatchHolder.dispatcher.showSnackbarSimple(null, downloadWorker.applicationContext.getString(R.string.download_fail) + "(" + e.localizedMessage + ")", MailNotifier.TYPE_WARN)?.show()
                result = ListenableWorker.Result.retry()
            }
        } finally {
            Logger2.printLog(Log.INFO, "DownloadWorker", "DownloadWorker complete " + downloadWorker.downloadTask)
            // This runs after success, failure and retry alike, so the task's notification is
            // removed on every exit from the try.
            MailUtils.cancelNotification(downloadWorker.downloadTask.notificationId)
        }

        val duration = System.currentTimeMillis() - start
        // With delayMillis at 2000 and 500 ms spent, execute suspends 1500 ms more before
        // returning result.
        if(delayMillis > duration) {

            val moreDelay = delayMillis - duration
            Logger2.printLog(Log.DEBUG, "AbsCoroutineWorker", "$tag ${MediaContentHelper.filterAndJoinTags(HashSet(worker.tags))}  delay more-time $moreDelay")

            delay(moreDelay)
        }

        Logger2.printLog(Log.INFO, "MailBackgroundWork", "$tag finish ${MediaContentHelper.filterAndJoinTags(HashSet(worker.tags))} ${worker.id} result=>$result")

        return result
    }
}
