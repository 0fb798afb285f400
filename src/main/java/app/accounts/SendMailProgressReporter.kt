/*
 * Feeds SMTP upload progress from a SendMailWorker into a debug log and the upload notification,
 * cancelling the send instead once the worker has been stopped.
 */
package app.accounts

import android.util.Log
import app.ui.Logger2
import net.daum.android.mail.background.work.SendMailWorker

class SendMailProgressReporter(val worker: SendMailWorker) {

    fun onUploadProgress(current: Long, total: Long) {
        Logger2.printLog(
            Log.DEBUG,
            "SendMailWorker",
            "[SendMailWorker]  SMTP upload progress : checkIsStopped " + worker.isStopped + " , current: " + current + " total:" + total
        )

        // A stopped worker gets no notification update; a null subject is shown as empty text.
        if (worker.isStopped) {
            worker.cancelSend()
        } else {
            worker.notiManager.notifyUploadProgress(
                worker.writeEntity?.subject ?: "",
                total,
                current,
                null
            )
        }
    }
}
