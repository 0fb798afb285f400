package app.accounts

import androidx.work.ListenableWorker
import kotlinx.coroutines.delay
import app.mail.util2.ClassNames
import app.ui.Logger2
import app.view.animation.maskEmail
import app.view.animation.maskString
import java.util.concurrent.CancellationException
import logging.LogBuilder
import net.daum.android.mail.background.work.AbsCommonCoroutineWorker
import net.daum.android.mail.background.work.SendMailWorker
import net.daum.android.mail.command.cinnamon.model.send.ICinnamonSendResult
import notification.NotificationHelper
import sending.SendCommandBuilder
import sendstatus.SendNotiManager

internal suspend fun sendMailCoroutine(
    workName: String,
    worker: AbsCommonCoroutineWorker,
    delayMillis: Long,
    sendWorker: SendMailWorker
): ListenableWorker.Result {
    val startTime = System.currentTimeMillis()
    Logger2.printLog(4, "AbsCoroutineWorker", "$workName start ${ClassNames.simpleName(worker)} ${worker.id}")
    val result: ListenableWorker.Result = try {
        val writeEntity = sendWorker.writeEntity
        // A missing entity or account returns a retry without sending, and the finally block still
        // runs on these paths.
        if (writeEntity == null) {
            ListenableWorker.Result.retry()
        } else {
            val account = sendWorker.account
            if (account == null) {
                ListenableWorker.Result.retry()
            } else {
                Logger2.printLog(
                    3,
                    "SendMailWorker",
                    "[SendMailWorker] doWork  notiId:${writeEntity.notiId} subj:${writeEntity.subject}" +
                        " writeEntityLoadKey:${sendWorker.writeEntityLoadKey} account:${maskEmail(account.email)}"
                )
                sendWorker.notiManager = SendNotiManager(sendWorker.applicationContext, writeEntity)
                sendWorker.onBeforeWork()
                sendWorker.prepareSend(writeEntity)
                sendWorker.sendCommand = SendCommandBuilder.build(sendWorker.applicationContext, writeEntity)
                val sendResult: ICinnamonSendResult = sendWorker.executeSend(sendWorker.sendCommand!!)
                val status = sendWorker.handleSendResult(sendResult, writeEntity)
                // Status 5 takes its own path. Every other returned status is treated as a
                // successful send.
                if (status == 5) {
                    sendWorker.onSendStatusFive(writeEntity)
                } else {
                    sendWorker.onSendSucceeded(writeEntity)
                }
                ListenableWorker.Result.success()
            }
        }
    } catch (e: Throwable) {
        Logger2.warn("SendMailWorker", "[SendMailWorker] [doWork] fail caused:" + e.localizedMessage)
        // A cancellation while the worker is stopped reports success, so the work is not retried.
        // Any other failure, including a cancellation while not stopped, goes to handleSendFailure
        // and is retried.
        if (e is CancellationException && sendWorker.isStopped) {
            sendWorker.handleStopped()
            ListenableWorker.Result.success()
        } else {
            sendWorker.handleSendFailure(sendWorker.writeEntity, e)
            ListenableWorker.Result.retry()
        }
    } finally {
        val subject = sendWorker.writeEntity?.subject?.let { maskString(it) }
        Logger2.printLog(4, "SendMailWorker", "[SendMailWorker] send complete " + subject)
        // throws if the notification manager was never initialised
        sendWorker.notiManager
        // Falls back to notification id 20300 when no entity was loaded.
        val notiId = sendWorker.writeEntity?.notiId ?: 20300
        NotificationHelper.cancel(notiId)
        // Suspends 500 ms after cancelling the notification on every path, and this counts toward
        // the elapsed time checked below.
        delay(500L)
    }
    val elapsed = System.currentTimeMillis() - startTime
    // keep the work running for at least delayMillis
    if (delayMillis > elapsed) {
        LogBuilder.appendAndLog(
            StringBuilder().append(workName).append(" ").append(ClassNames.simpleName(worker)).append("  delay more-time "),
            delayMillis - elapsed,
            3,
            "AbsCoroutineWorker"
        )
        delay(delayMillis - elapsed)
    }
    Logger2.printLog(4, "MailBackgroundWork", "$workName finish ${ClassNames.simpleName(worker)} ${worker.id} result=>$result")
    return result
}
