/*
 * Runs AppAliveJob inside a timed coroutine scope, using a log tag that differs for one-time and
 * periodic runs. When WorkManager asks for foreground info, it builds an AliveNotification and
 * returns it wrapped in ForegroundInfo.
 */
package net.daum.android.mail.background.work

import android.annotation.SuppressLint
import android.content.Context
import androidx.work.ForegroundInfo
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import app.accounts.AppAliveJob
import extension.coroutineScopeWithTime
import notification2.AliveNotification

class MailAppAliveWorker(context: Context, params: WorkerParameters) :
    AbsCommonCoroutineWorker(context, params) {
    override suspend fun doWork(): Result {
        val runnerTag = if (isOneTimeWork) {
            "AppAliveOneTimeWorker"
        } else {
            "AppAliveWorker"
        }
        // The same tag and 3000L value go to both the scope and the job. The worker itself is
        // passed to the job twice.
        return coroutineScopeWithTime(runnerTag, this, 3000L) {
            AppAliveJob(runnerTag, this@MailAppAliveWorker, 3000L, this@MailAppAliveWorker).execute(this)
        }
    }

    @SuppressLint("WrongThread")
    override suspend fun getForegroundInfo(): ForegroundInfo {
        val notification = app.util.MailUtils.createNotification(AliveNotification(applicationContext), true)
        return ForegroundInfo(
            100, notification, AbsCommonCoroutineWorker.isAndroidQOrLater
        )
    }
}
