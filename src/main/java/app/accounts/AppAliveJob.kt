/*
 * Runs one pass of the app-alive background work and returns a WorkManager result. If
 * aliveWorker.cancelWorkByTag("interval_app_alive") returns true, the result is success and no
 * other step runs. Otherwise it decides whether to call updateForegroundNotification, using the
 * forceAliveNoti input, whether the app is in the foreground, the hour of day and the age of the
 * saved last foreground time. It then passes an AppAliveCancelAction to invokeOnJobCompletion.
 * Every path pads its running time up to delayMillis and then returns success.
 */
package app.accounts

import androidx.work.ListenableWorker
import android.content.Context
import android.util.Log
import app.folder.AppUtils
import app.preference.PreferenceUtils
import app.ui.Logger2
import java.lang.ref.WeakReference
import java.util.Calendar
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import net.daum.android.mail.MailApplication
import net.daum.android.mail.background.work.AbsCommonCoroutineWorker
import net.daum.android.mail.background.work.MailAppAliveWorker
import app.media.MediaContentHelper

class AppAliveJob(
    private val tag: String,
    private val worker: AbsCommonCoroutineWorker,
    private val delayMillis: Long,
    private val aliveWorker: MailAppAliveWorker
) {

    suspend fun execute(coroutineScope: CoroutineScope): ListenableWorker.Result {
        val start = System.currentTimeMillis()
        Logger2.printLog(Log.INFO, "AbsCoroutineWorker", "$tag start ${MediaContentHelper.filterAndJoinTags(HashSet(worker.tags))} ${worker.id}")


        // main
        val forceAliveNoti = (aliveWorker.inputData.keyValueMap["forceAliveNoti"] as? Boolean) ?: false

        var result: ListenableWorker.Result

        val cancelAllResult = aliveWorker.cancelWorkByTag("interval_app_alive")
        if (cancelAllResult) {
            result = ListenableWorker.Result.success()
        } else {
            var needSetForeground = true

            if (!forceAliveNoti) {
                val context = MailApplication.getInstance().applicationContext
                val reference = WeakReference(context)

                val isForg = AppUtils.isAppInForeground(reference.get())
                if (isForg) {
                    Logger2.printLog(Log.DEBUG, "MailAppNotifyAlive", "[Service] current app is forg")
                    needSetForeground = false
                } else {
                    val curTime = System.currentTimeMillis()
                    val date = Date(curTime)

                    val cal = Calendar.getInstance()
                    cal.time = date

                    // HOUR_OF_DAY runs from 0 to 23 in the device's default time zone.
                    val curHour = cal[Calendar.HOUR_OF_DAY].toLong()

                    val lastForgTime: Long = PreferenceUtils.getLong(reference.get() as Context, "last_service_forg_time")
                    // This gives whole hours since the saved time, truncated by integer division,
                    // so 12 h 59 min gives 12.
                    val lastForgPeriod = (( System.currentTimeMillis() - lastForgTime) / 1000 / 60 / 60)
                    Logger2.printLog(Log.DEBUG, "MailAppNotifyAlive", "[Service] check forg event ago:$lastForgPeriod h:$curHour")

                    // stay in background during daytime hours unless the last foreground event is too old
                    needSetForeground = !(( curHour < 23 && curHour >= 6 || lastForgPeriod <= 12 ) && lastForgPeriod <= 24)

                    // At hour 10 with the last foreground time 30 h ago, the test inside the
                    // negation is true && false, so needSetForeground is true. At hour 3 with 5 h
                    // ago, it is false and the app stays in the background.
                    if (needSetForeground) {
                        Logger2.printLog(Log.DEBUG, "MailAppNotifyAlive", "[Service] need to go foreground")
                    }
                }
            }

            if (needSetForeground) {
                aliveWorker.updateForegroundNotification()
            }

            val jobLabel = if (aliveWorker.isOneTimeWork) "AppAliveOneTimeWorker" else "AppAliveWorker"
            // The caller's coroutine context is passed along with the action, and only the label
            // depends on isOneTimeWork.
            AbsCommonCoroutineWorker.invokeOnJobCompletion(
                coroutineScope.coroutineContext,
                jobLabel,
                AppAliveCancelAction(aliveWorker, 1)
            )


            result = ListenableWorker.Result.success()
        }


        val duration = System.currentTimeMillis() - start
        // Each run lasts at least delayMillis. With 3000 ms set and 1200 ms spent, it suspends a
        // further 1800 ms, and a run longer than delayMillis returns at once.
        if(delayMillis > duration) {

            val moreDelay = delayMillis - duration
            Logger2.printLog(Log.DEBUG, "AbsCoroutineWorker", "$tag ${MediaContentHelper.filterAndJoinTags(HashSet(worker.tags))}  delay more-time $moreDelay")

            delay(moreDelay)
        }

        Logger2.printLog(Log.INFO, "MailBackgroundWork", "$tag finish ${MediaContentHelper.filterAndJoinTags(HashSet(worker.tags))} ${worker.id} result=>$result")

        return result
    }
}
