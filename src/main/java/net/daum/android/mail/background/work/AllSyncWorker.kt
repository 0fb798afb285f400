/*
 * Runs a full mail sync for an account as WorkManager work. doWork passes this worker to
 * AbsWorkerRunCoroutine inside coroutineScopeWithTime. syncAccount carries the per-account steps
 * in order: an optional switch to a foreground notification, history sync, a reset step with one
 * retry, recording the last sync time, folder optimization and a new-mail notice. A stop request
 * between steps ends the run with failure. getForegroundInfo and syncAccount compute the
 * per-account notification ID with the same formula, so the ID cancelled when a sync ends matches
 * the one getForegroundInfo uses for that account.
 */
package net.daum.android.mail.background.work

import extension.coroutineScopeWithTime
import app.accounts.AbsWorkerRunCoroutine
import android.content.Context
import android.util.Log
import androidx.work.ForegroundInfo
import androidx.work.WorkerParameters
import app.folder.AppExecutor
import app.folder.AppUtils
import app.command.MessageCommands
import app.view.animation.maskEmail
import app.misc.AppUiHelper
import javax.mail.FolderClosedException
import javax.mail.StoreClosedException
import javax.mail.MessagingException
import app.ui.Logger2
import app.mail.sync5.MailSyncHelper
import mailutil.MailUtils2
import net.daum.android.mail.legacy.model.Account
import mail.message.NotificationType
import notification2.AllSyncNotification
import push.PushNotifier

/*
* WorkManager로 동작. Foreground : 200~299 Background:300
* WorkerParameters.input 값(forceService) 사용. default false
* */
class AllSyncWorker(context: Context, param: WorkerParameters) :
    SyncableCoroutineWorker(context, param) {

    override suspend fun doWork(): Result {
        val workerName = if (isOneTimeWork) "AllSyncOneTimeWorker" else "AllSyncWorker"
        return coroutineScopeWithTime(workerName, this, 3000L) {
            // runWork's return value is cast to Result, so a value of another type would throw
            // ClassCastException here.
            return@coroutineScopeWithTime AbsWorkerRunCoroutine(workerName, this@AllSyncWorker, 3000L, this@AllSyncWorker).runWork() as Result
        }
    }

    override suspend fun getForegroundInfo(): ForegroundInfo {
        val account = account
        val context = applicationContext
        // Fallback with ID 300 and no account, returned unchanged when the worker has no account.
        val a = AllSyncNotification(300, context, null)
        val notification = app.util.MailUtils.createNotification(a)
        var foregroundInfo = ForegroundInfo(300, notification, AbsCommonCoroutineWorker.isAndroidQOrLater)
        if (account != null) {
            // 계정별 알림 ID (200~299)
            val notId = (account.id % 100).toInt() + 200
            // The ID uses the same formula as syncAccount; for example, account id 1234 gives 1234
            // % 100 = 34, plus 200, so 234.
            val b = AllSyncNotification(notId, context, account)
            val accountNotification = app.util.MailUtils.createNotification(b, true)
            foregroundInfo =
                ForegroundInfo(notId, accountNotification, AbsCommonCoroutineWorker.isAndroidQOrLater)
        }
        return foregroundInfo
    }

    override fun getWorkerName(): String {
        return "[AllSyncWorker]"
    }

    override fun requiresNetwork(): Boolean {
        return true
    }

    override fun prepare() {

    }

    override suspend fun syncAccount(account: Account): Result {

        // 계정별 알림 ID (200~299)
        val notId = (account.id % 100).toInt() + 200

        Logger2.printLog(
            Log.INFO,
            "AbsCoroutineWorker",
            "[AllSyncWorker] AllSync start ${account.email.maskEmail()} notiId:$notId"
        )

        try {
            // 강제 실행이 아니면 조건에 맞을 때만 포그라운드 알림으로 전환
            kotlin.run {
                var forceService = false
                // Only an input value equal to Boolean true enables the forced mode; a missing key
                // or any other value or type leaves it false.
                if (inputData.keyValueMap["forceService"] == true) forceService = true

                if (!forceService) {
                    val currentAccount = account
                    // With no account, a non-incoming-protocol account, the app in the foreground,
                    // or isNoisyNotificationChannel() true, no foreground notification is shown. return@run leaves
                    // only this block, and the sync still runs.
                    if (currentAccount == null || !currentAccount.isIncomingProtocol ||
                        AppUtils.isAppInForeground(applicationContext) || AppUiHelper.isNoisyNotificationChannel()
                    ) {
                        Logger2.printLog(
                            Log.WARN,
                            "AbsCoroutineWorker",
                            "[AllSyncWorker] ignore Foreground isNoisyNotificationChannel=(${AppUiHelper.isNoisyNotificationChannel()})"
                        )
                        return@run
                    }
                }
                // Reached when forceService is true or when none of the skip conditions held, so a
                // forced run is promoted regardless of app state or channel.
                updateForegroundNotification()
            }

            // sync history
            Logger2.printLog(
                Log.DEBUG,
                "AbsCoroutineWorker",
                "[AllSyncWorker] AllSync step(sync history) start ${account.email.maskEmail()}"
            )
            // With no event runner, the history and reset steps are both skipped silently, and the
            // run still records a sync time.
            mEventRunner?.syncHistory()

            // Checked after the history step so that a stopped worker does not begin the reset;
            // the finally block still cancels the notification.
            if (isStopped) {
                return Result.failure()
            }

            try {
                // background sync
                Logger2.printLog(
                    Log.DEBUG,
                    "AbsCoroutineWorker",
                    "[AllSyncWorker] AllSync step(sync) start ${account.email.maskEmail()}"
                )
                mEventRunner?.reset()

            } catch (e : MessagingException) {
                // Only FolderClosedException and StoreClosedException get one retry. Any other MessagingException is rethrown, and a failure in the
                // second reset propagates. In both cases finally still runs.
                when(e) {
                    is FolderClosedException -> {}
                    is StoreClosedException -> {}
                    else -> throw e
                }
                Logger2.error("AbsCoroutineWorker", "[AllSyncWorker] AllSync step(sync retry) start ${account.email.maskEmail()}")
                if (isStopped) {
                    return Result.failure()
                }

                // If this attempt also throws, setLastSyncTime below is never reached.
                mEventRunner?.reset()

            }


            Logger2.printLog(
                Log.INFO,
                "AbsCoroutineWorker",
                "[AllSyncWorker] AllSync step(sync) set lastSyncTime ${account.email.maskEmail()}"
            )
            // Reached only after a reset succeeds, on the first try or on the retry, or when no
            // event runner exists.
            account.settings.setLastSyncTime(System.currentTimeMillis())

            MailUtils2.subscribeCompletableWithLog(
                MailSyncHelper.createSyncCompletable(applicationContext, account),
                "optimize folder ${account.email.maskEmail()}"
            )

            // Only when isIncomingCinnamon is false, a new-mail push notification is shown with an
            // empty message list and a folder sync notice is sent for the account id.
            if (!account.isIncomingCinnamon) {
                Logger2.printLog(
                    Log.INFO,
                    "AbsCoroutineWorker",
                    "[AllSyncWorker] AllSync step(sync) notify newmail ${account.email.maskEmail()}"
                )

                PushNotifier.showPushNotification(NotificationType.NEW_MAIL, account, emptyList())
                MessageCommands.notifyFolderSync(account.id, -1)
            }

        } finally {
            // Runs 500 ms later on the main thread with the same notId, whether the sync
            // succeeded, returned failure after a stop, or threw.
            AppExecutor.runMainDelayed(500) {
                AllSyncNotification(notId, applicationContext, account).cancel()
            }
            Logger2.printLog(
                Log.INFO,
                "AbsCoroutineWorker",
                "[AllSyncWorker] AllSync finish ${account.email.maskEmail()} notiId:$notId"
            )
        }

        // Success is returned only when every step completed without a stop request or an
        // exception.
        return Result.success()
    }

}
