/*
 * Runs the auto-login job under WorkManager: doWork names the run by whether it is one-time and
 * hands that name, this worker and 3000L to AutoLoginJob inside coroutineScopeWithTime.
 * getForegroundInfo always returns the fixed notification ID 101 with an AutoLoginNotification.
 */
package net.daum.android.mail.background.work

import extension.coroutineScopeWithTime
import app.accounts.AutoLoginJob
import android.content.Context
import androidx.work.ForegroundInfo
import androidx.work.WorkerParameters
import notification2.AutoLoginNotification

class AutoLoginWorker(context: Context, param: WorkerParameters) :
    AbsCommonCoroutineWorker(context, param) {

    override suspend fun doWork(): Result {
        val workerName = if (isOneTimeWork) "AutoLoginOneTimeWorker" else "AutoLoginWorker"
        return coroutineScopeWithTime(workerName, this, 3000L) {
            AutoLoginJob(workerName, this@AutoLoginWorker, 3000L, this@AutoLoginWorker).execute(this)
        }
    }

    override suspend fun getForegroundInfo(): ForegroundInfo {
        val context = applicationContext
        val notification = app.util.MailUtils.createNotification(AutoLoginNotification(context), true)
        return ForegroundInfo(101, notification, AbsCommonCoroutineWorker.isAndroidQOrLater)
    }

}
