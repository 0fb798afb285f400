/*
 * syncAccount handles one account at a time. It loads that account's push keywords and stored push
 * messages, splits the messages into confirm and new-mail groups, and hands both groups to a new
 * PushManager. doWork only wraps the base class's doWork in a timed scope. An authentication
 * failure is rethrown to the caller, while any other error is written as a crash report and turned
 * into Result.failure.
 */
package net.daum.android.mail.background.work

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import androidx.work.ForegroundInfo
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import app.ui.Logger2
import app.dao.MailDao
import extension.coroutineScopeWithTime
import mail.message.NotificationType
import mail.message.MessageIdentity
import net.daum.android.mail.legacy.model.Account
import notification2.AliveNotification
import push.PushManager
import app.view.animation.maskEmail

class PushProcessWorker(context: Context, parameters: WorkerParameters) :
    SyncableCoroutineWorker(context, parameters) {

    override fun requiresNetwork(): Boolean = false

    override fun getWorkerName() = "[PushProcessWorker]"

    override fun prepare() {

    }

    override suspend fun doWork(): Result {
        return coroutineScopeWithTime("PushProcessWorker", 500L) {
            super.doWork()
        }
    }

    @SuppressLint("WrongThread")
    override suspend fun getForegroundInfo(): ForegroundInfo {
        val notification = app.util.MailUtils.createNotification(AliveNotification(applicationContext), false)
        return ForegroundInfo(
            100, notification, AbsCommonCoroutineWorker.isAndroidQOrLater
        )
    }

    override suspend fun syncAccount(account: Account): Result {
        val context = applicationContext
        // A new PushManager is built for each account, sharing the base class's mEventRunner.
        val pushManager = PushManager(context, mEventRunner)
        val accountEmail = account.email.maskEmail()
        Logger2.printLog(Log.INFO, "PushManager", "PushManager Process start $accountEmail")

        // Keywords are assigned before any notify or handle call, so PushManager already has them
        // when it processes the messages.
        val keywords = MailDao.instance.getPushKeywords(context, account.id).map { m ->
            m.keyword
        }
        pushManager.keywords = keywords

        // 해당 계정의 푸시 메시지를 최신순으로 읽어온다
        val dbHelper = MailDao.instance
        val userid = account.userid
        val messages = ArrayList<MessageIdentity>()
        // Rows are matched on daumid against the account's userid, not its email, and come back
        // newest first by _id. An empty cursor leaves messages empty.
        dbHelper.query(
            dbHelper.getReadableDatabase(context),
            "PUSH_MESSAGE",
            MailDao.PUSH_MESSAGE_COLUMNS,
            "daumid=?",
            arrayOf(userid),
            "_id desc"
        ).use { cursor ->
            if (cursor.moveToFirst()) {
                do {
                    messages.add(MailDao.pushMessageFromCursor(cursor))
                } while (cursor.moveToNext())
            }
        }

        // Only a type of exactly "MAIL" goes to NEW_MAIL_DAUM, and every other type goes to
        // CONFIRM. Example: types MAIL, X, MAIL give two new-mail messages and one confirm
        // message. groupBy keeps each group in the newest-first order of the query.
        val groupMessages = messages.groupBy {
            if (it.type == "MAIL") {
                NotificationType.NEW_MAIL_DAUM
            } else {
                NotificationType.CONFIRM
            }
        }

        return try {
            // The inner catch keeps a failure while notifying confirm messages from blocking mail
            // handling below.
            try {
                // A missing group becomes an empty list, so notifyNewMail is still called even
                // with no confirm messages.
                val confirmMessages = groupMessages[NotificationType.CONFIRM] ?: listOf()
                Logger2.logMessages("PushManager", "", confirmMessages)
                pushManager.notifyNewMail(NotificationType.CONFIRM, account, confirmMessages)
            } catch (t: Throwable) {
                Logger2.error("extension", "tryIgnore", t)
            }

            val mailMessages = groupMessages[NotificationType.NEW_MAIL_DAUM] ?: listOf()
            pushManager.handlePush(context, account, mailMessages)
            Result.success()
        } catch (e: javax.mail.AuthenticationFailedException) {
            throw e
        } catch (e: Throwable) {
            Logger2.writeCrashReport(
                "PushManager",
                "[push] push fail reason ", e
            )
            Result.failure()
        } finally {
            // The finish line is logged on every path, including when the authentication exception
            // is rethrown.
            Logger2.printLog(Log.INFO, "PushManager", "PushManager Process finish ${account.email.maskEmail()}")
        }
    }
}
