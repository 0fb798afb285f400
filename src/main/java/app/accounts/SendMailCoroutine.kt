/*
 * Performs one mail send for a SendMailWorker and maps the outcome to a WorkManager result. A
 * missing write entity or account asks for a retry without sending. Otherwise the worker gets a
 * notifier and foreground status, the send is prepared, built, performed and awaited, and the
 * awaited status picks the cancel or success handler. Failures become a retry, except cancellation
 * of a stopped worker, which reports the cancel and succeeds. The notification is always cleared
 * afterwards, and the call is padded to last at least delayMillis.
 */
package app.accounts

import android.util.Log
import androidx.work.ListenableWorker
import kotlinx.coroutines.delay
import app.ui.Logger2
import app.view.animation.maskEmail
import app.view.animation.maskString
import java.util.concurrent.CancellationException
import net.daum.android.mail.background.work.AbsCommonCoroutineWorker
import net.daum.android.mail.background.work.SendMailWorker
import net.daum.android.mail.command.cinnamon.model.send.ICinnamonSendResult
import notifier.SendNotifier
import sending.SendCommandBuilder

internal suspend fun sendMailCoroutine(
    workName: String,
    worker: AbsCommonCoroutineWorker,
    delayMillis: Long,
    sendWorker: SendMailWorker
): ListenableWorker.Result {
    val startTime = System.currentTimeMillis()
    Logger2.printLog(Log.INFO, "AbsCoroutineWorker", "$workName start ${worker.javaClass.simpleName} ${worker.id}")
    val result: ListenableWorker.Result = try {
        val writeEntity = sendWorker.writeEntity
        if (writeEntity == null) {
            ListenableWorker.Result.retry()
        } else {
            val account = sendWorker.account
            if (account == null) {
                ListenableWorker.Result.retry()
            } else {
                Logger2.printLog(
                    Log.DEBUG,
                    "SendMailWorker",
                    "[SendMailWorker] doWork  notiId:${writeEntity.notiId} subj:${writeEntity.subject}" +
                        " writeEntityLoadKey:${sendWorker.entityKey} account:${account.email.maskEmail()}"
                )
                sendWorker.notiManager = SendNotifier(sendWorker.applicationContext, writeEntity)
                // Foreground status is requested before any send step runs, so it is in place for
                // the whole send.
                sendWorker.setForeground(sendWorker.getForegroundInfo())
                SendMailWorker.prepareSend(sendWorker, writeEntity)
                sendWorker.cinnamonSender = SendCommandBuilder.build(sendWorker.applicationContext, writeEntity)
                val sendResult: ICinnamonSendResult? = SendMailWorker.performSend(sendWorker, sendWorker.cinnamonSender!!)
                val status = SendMailWorker.waitForDelayedSend(sendWorker, sendResult, writeEntity)
                // Status 5 (cancelled) takes its own path. Every other returned status is treated as
                // a successful send.
                if (status == 5) {
                    SendMailWorker.notifyCanceled(sendWorker, writeEntity)
                } else {
                    SendMailWorker.onSendSuccess(sendWorker, writeEntity)
                }
                ListenableWorker.Result.success()
            }
        }
    } catch (e: Throwable) {
        Logger2.warn("SendMailWorker", "[SendMailWorker] [doWork] fail caused:" + e.localizedMessage)
        // A CancellationException from a worker that is not stopped is not treated as a cancel. It
        // goes to onSendFailed and a retry like any other error.
        if (e is CancellationException && sendWorker.isStopped) {
            sendWorker.writeEntity?.let { SendMailWorker.notifyCanceled(sendWorker, it) }
            ListenableWorker.Result.success()
        } else {
            SendMailWorker.onSendFailed(sendWorker, sendWorker.writeEntity, e)
            ListenableWorker.Result.retry()
        }
    } finally {
        val subject = sendWorker.writeEntity?.subject?.maskString()
        Logger2.printLog(Log.INFO, "SendMailWorker", "[SendMailWorker] send complete " + subject)
        // 20300 is the fallback id used when there is no write entity, as on the early retry
        // paths.
        val notiId = sendWorker.writeEntity?.notiId ?: 20300
        app.util.MailUtils.cancelNotification(notiId)
        delay(500L)
    }
    // Elapsed time includes the 500 ms wait in the finally block. For example, a 3200 ms run with
    // delayMillis 5000 waits a further 1800 ms.
    val elapsed = System.currentTimeMillis() - startTime
    // keep the work running for at least delayMillis
    if (delayMillis > elapsed) {
        Logger2.printLog(
            Log.DEBUG,
            "AbsCoroutineWorker",
            StringBuilder().append(workName).append(" ").append(worker.javaClass.simpleName).append("  delay more-time ")
                .append(delayMillis - elapsed).toString()
        )
        delay(delayMillis - elapsed)
    }
    Logger2.printLog(Log.INFO, "MailBackgroundWork", "$workName finish ${worker.javaClass.simpleName} ${worker.id} result=>$result")
    return result
}
