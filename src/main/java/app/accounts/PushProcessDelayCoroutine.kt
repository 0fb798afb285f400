package app.accounts

import kotlinx.coroutines.delay
import app.mail.util2.ClassNames
import app.ui.Logger2
import net.daum.android.mail.background.work.AbsCommonCoroutineWorker
import net.daum.android.mail.background.work.PushProcessWorker

internal suspend fun pushProcessDelayCoroutine(
    workName: String,
    worker: AbsCommonCoroutineWorker,
    delayMillis: Long,
    pushWorker: PushProcessWorker
): Any? {
    val startTime = System.currentTimeMillis()
    Logger2.info("AbsCoroutineWorker", "$workName start ${ClassNames.simpleName(worker)} ${worker.id}")
    // Defaults to 0 when "pushTime" is missing, which makes the logged delay the full current
    // epoch milliseconds.
    val pushTime = pushWorker.inputData.b(0L, "pushTime")
    Logger2.info(
        "PushProcessWorker",
        "PushProcessWorker start delayed(" + (System.currentTimeMillis() - pushTime) + ")[" +
            ClassNames.simpleName(pushWorker) + "][" + pushWorker.id + "]"
    )
    val result = pushWorker.runSync()
    val elapsed = System.currentTimeMillis() - startTime
    // keep the work running for at least delayMillis
    if (delayMillis > elapsed) {
        Logger2.debug(
            "AbsCoroutineWorker",
            "$workName ${ClassNames.simpleName(worker)}  delay more-time ${delayMillis - elapsed}"
        )
        delay(delayMillis - elapsed)
    }
    Logger2.info("MailBackgroundWork", "$workName finish ${ClassNames.simpleName(worker)} ${worker.id} result=>$result")
    return result
}
