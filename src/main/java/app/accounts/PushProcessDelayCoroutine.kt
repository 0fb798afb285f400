/*
 * Runs a push-processing worker synchronously inside another coroutine worker and logs its start
 * and finish. It then suspends until at least delayMillis has passed since the start, and returns
 * runSync's result unchanged.
 */
package app.accounts

import kotlinx.coroutines.delay
import app.ui.Logger2
import net.daum.android.mail.background.work.AbsCommonCoroutineWorker
import net.daum.android.mail.background.work.PushProcessWorker
import net.daum.android.mail.background.work.SyncableCoroutineWorker

internal suspend fun pushProcessDelayCoroutine(
    workName: String,
    worker: AbsCommonCoroutineWorker,
    delayMillis: Long,
    pushWorker: PushProcessWorker
): Any? {
    val startTime = System.currentTimeMillis()
    Logger2.info("AbsCoroutineWorker", "$workName start ${worker.javaClass.simpleName} ${worker.id}")
    // With no pushTime in the input data, the default 0 makes the logged delay equal to the full
    // current epoch time.
    val pushTime = pushWorker.inputData.getLong("pushTime", 0L)
    Logger2.info(
        "PushProcessWorker",
        "PushProcessWorker start delayed(" + (System.currentTimeMillis() - pushTime) + ")[" +
            pushWorker.javaClass.simpleName + "][" + pushWorker.id + "]"
    )
    val result = SyncableCoroutineWorker.runSync(pushWorker)
    val elapsed = System.currentTimeMillis() - startTime
    // keep the work running for at least delayMillis
    if (delayMillis > elapsed) {
        Logger2.debug(
            "AbsCoroutineWorker",
            "$workName ${worker.javaClass.simpleName}  delay more-time ${delayMillis - elapsed}"
        )
        delay(delayMillis - elapsed)
    }
    Logger2.info("MailBackgroundWork", "$workName finish ${worker.javaClass.simpleName} ${worker.id} result=>$result")
    return result
}
