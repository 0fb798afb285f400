/*
 * Runs one pass of the auto-login background work. Unless cancelWorkByTag("interval_auto_login")
 * returns true, it first does a one-time cleanup for each isIncomingCinnamon account: it cancels
 * that account's MAIL_AUTOLOGIN broadcast alarm and records this in preferences. Then, if any
 * account has passed the isAutoLoginExpired window, it registers a notification cancel with
 * invokeOnJobCompletion. It also refreshes login for each expired isIncomingCinnamon account that
 * has not failed authentication many times. Each run is padded to delayMillis, and every path that
 * returns gives success.
 */
package app.accounts

import androidx.work.ListenableWorker
import account.AccountManager2
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.util.Log
import android.text.format.DateUtils
import net.daum.android.mail.BuildConfig
import net.daum.android.mail.legacy.model.Account
import app.folder.AppExecutor
import app.preference.PreferenceUtils
import app.ui.Logger2
import app.util.MailUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import login.LoginInterface
import mail.sync4.MailHelper
import net.daum.android.mail.background.work.AbsCommonCoroutineWorker
import net.daum.android.mail.background.work.AutoLoginWorker
import net.daum.android.mail.common.receiver.MailBroadcastReceiver
import app.media.MediaContentHelper

class AutoLoginJob(
    private val tag: String,
    private val worker: AbsCommonCoroutineWorker,
    private val delayMillis: Long,

    private val autoLoginWorker: AutoLoginWorker ) {

    suspend fun execute(coroutineScope: CoroutineScope ): ListenableWorker.Result {
        val start = System.currentTimeMillis()
        Logger2.printLog(Log.INFO, "AbsCoroutineWorker", "$tag start ${MediaContentHelper.filterAndJoinTags(HashSet(worker.tags))} ${worker.id}")


        // main

        var result: ListenableWorker.Result

        // The labelled run block lets both the early cancel path and the normal path yield a value
        // into result without leaving execute, so the padding and the finish log still run.
        result = run processor@{
            val cancelAllResult = autoLoginWorker.cancelWorkByTag("interval_auto_login")
            if (cancelAllResult) {
                return@processor ListenableWorker.Result.success()
            }

            autoLoginWorker.applicationContext.let { c ->

                AccountManager2.instance.getAccounts()
                    .filter { it.isIncomingCinnamon }
                    .forEach { account ->
                        val accountId = account.id
                        Logger2.printLog(Log.INFO, "AutoLogin", "[AutoLogin] cancelAutoLoginAlarm $accountId")
                        // The flag is written before the alarm is cancelled and is not cleared
                        // here, so each account's alarm cancel runs in at most one pass.
                        val isSetAutUpdate = PreferenceUtils.getBoolean(c, "autologin_alarm_$accountId", false)
                        if(!isSetAutUpdate) {
                            PreferenceUtils.putBoolean(c, "autologin_alarm_$accountId", true)

                            val alarmManager = c.getSystemService(Context.ALARM_SERVICE) as AlarmManager

                            val notificationIntent = Intent(c, MailBroadcastReceiver::class.java)
                            notificationIntent.setPackage(c.packageName)
                            notificationIntent.action = "net.daum.android.mail.service.MAIL_AUTOLOGIN"
                            notificationIntent.putExtra("accountId", accountId)
                            // AlarmManager.cancel only matches an alarm whose intent has the same
                            // action, component and package and whose request code is the same.
                            // For example, account id 12 gives request code 499, and toInt keeps
                            // only the low 32 bits of the Long id.
                            val pendingIntent = PendingIntent.getBroadcast(c, accountId.toInt() + 487, notificationIntent, PendingIntent.FLAG_IMMUTABLE)

                            alarmManager.cancel(pendingIntent)
                            pendingIntent.cancel()
                        }
                    }


                // This checks every account, not only isIncomingCinnamon ones. So the callback
                // below can be registered even when the loop then finds nothing to refresh.
                val needAlarm = AccountManager2.instance
                    .getAccounts().any { isAutoLoginExpired(it) }

                if (needAlarm) {
                    val jobLabel = if (autoLoginWorker.isOneTimeWork) "AutoLoginOneTimeWorker" else "AutoLoginWorker"
                    // When called, the lambda posts to the main thread and, 500 ms later, cancels
                    // notification 101.
                    AbsCommonCoroutineWorker.invokeOnJobCompletion(coroutineScope.coroutineContext, jobLabel) {
                        AppExecutor.runMainDelayed(500L) {
                            Logger2.printLog(Log.INFO, "AbsCoroutineWorker", (if (autoLoginWorker.isOneTimeWork) "AutoLoginOneTimeWorker" else "AutoLoginWorker") + " cancel notification for AutoLoginWorker")
                            MailUtils.cancelNotification(101)
                        }
                    }

                    AccountManager2.instance
                        .getAccounts()
                        .filter { it.isIncomingCinnamon }
                        .forEach { account ->
                            try {
                                if(isAutoLoginExpired(account)) {
                                    val authFailed: Boolean = account.isManyAuthenticationFailed()
                                    if (authFailed) {
                                        Logger2.printLog(Log.INFO, "AutoLogin", "[AutoLogin] already auth failed ${Logger2.maskEmail(account.displayName)}")
                                    } else {
                                        Logger2.printLog(Log.INFO, "AutoLogin", "[AutoLogin] autologin start ${Logger2.maskEmail(account.displayName)}")
                                        // The time is stored before refreshIfNeed, so an account
                                        // whose refresh throws does not count as expired again
                                        // until the window has passed once more.
                                        account.settings.setLastAutoLoginAlarmTime(System.currentTimeMillis())
                                        LoginInterface.refreshIfNeed(account, "update_auto_login", MailHelper())
                                    }
                                } else {
                                    val lastUpdateTime: kotlin.Long = account.settings.lastAutoLoginAlarmTime
                                    // The logged remainTime is the minutes elapsed since
                                    // lastAutoLoginAlarmTime, so 90,000 ms prints 1.5.
                                    Logger2.printLog(Log.INFO, "AutoLogin", "[AutoLogin] already auth checked ${Logger2.maskEmail(account.displayName)} remainTime:${(System.currentTimeMillis() - lastUpdateTime) / 1000 / 60.0f} min")
                                }
                            } catch (e: java.lang.Exception) {
                                Logger2.error("AutoLogin", "processAutoLogin", e)
                            }
                        }
                }
            }

            // Success is returned whether or not any account was refreshed.
            return@processor ListenableWorker.Result.success()
        }


        val duration = System.currentTimeMillis() - start
        // Time spent under delayMillis is topped up with delay, in the same way as in the other
        // jobs.
        if(delayMillis > duration) {

            val moreDelay = delayMillis - duration
            Logger2.printLog(Log.DEBUG, "AbsCoroutineWorker", "$tag ${MediaContentHelper.filterAndJoinTags(HashSet(worker.tags))}  delay more-time $moreDelay")

            delay(moreDelay)
        }

        Logger2.printLog(Log.INFO, "MailBackgroundWork", "$tag finish ${MediaContentHelper.filterAndJoinTags(HashSet(worker.tags))} ${worker.id} result=>$result")

        return result
    }

    /**
     * True for a Daum account whose last auto login is over 3 days old (12 hours in debug builds).
     */
    private fun isAutoLoginExpired(account: Account): Boolean {
        if (!account.isDaum) return false
        val elapsed = System.currentTimeMillis() - account.settings.lastAutoLoginAlarmTime
        // The comparison is strict, so in a release build exactly 72 h is not expired but 73 h is.
        // A stored time of 0 counts as expired.
        return elapsed > if (BuildConfig.DEBUG) DateUtils.HOUR_IN_MILLIS * 12 else DateUtils.DAY_IN_MILLIS * 3
    }
}
