/*
 * Refreshes one folder for a widget. The folder id comes from the work's input data. syncAccount
 * syncs history, refreshes the account's folders if that folder is unknown, and then asks the
 * runner that runSync placed in mEventRunner to sync the folder's messages. Virtual all-folders
 * and folders outside the account's sync settings end with success and no message sync. A stop
 * request noticed between steps ends with failure. getForegroundInfo supplies the notification
 * shown while the work runs in the foreground, and it uses a per-account id when an account is
 * known.
 */
package net.daum.android.mail.background.work

import android.util.Log
import android.content.Context

import androidx.work.ForegroundInfo
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters

import app.dao.MailDao
import app.folder.AppExecutor
import app.ui.Logger2
import app.ui.maskEmail
import notification2.AccountSyncNotification
import app.notify2.MailRepository
import unnamed.CommonUtils
import app.accounts.WidgetRefreshNotAllowedAction
import net.daum.android.mail.legacy.model.Account
import net.daum.android.mail.legacy.model.folder.AllFolder
import net.daum.android.mail.legacy.model.folder.InboxFolder
import net.daum.android.mail.legacy.model.folder.base.SFolder

class WidgetSyncWorker (context:Context, param:WorkerParameters): SyncableCoroutineWorker(context, param){

    override fun getWorkerName(): String {
        return "[widgetReloadSync]"
    }

    override fun requiresNetwork(): Boolean {
        return true
    }

    override fun prepare(): Unit {
    }

    /**
     * This is -1 when the input data carries no folder id, and findFolder then falls back to the
     * inbox.
     */
    val folderId = inputData.getLong("key_folder_id", -1L)

    override suspend fun getForegroundInfo(): ForegroundInfo {
        val account = account
        val notification = app.util.MailUtils.createNotification(AccountSyncNotification(
            400, applicationContext, null))
        // This fallback uses id 400 and a notification built with a null account. It is kept when
        // the worker has no account.
        var foregroundInfo = ForegroundInfo(400, notification, AbsCommonCoroutineWorker.isAndroidQOrLater)

        if (account != null) {
            // The id falls in a band above 400, so account id 1234 gives 34 + 400 = 434. Accounts
            // whose ids differ by a multiple of 100 share the same id.
            val notificationId = (account.id % 100).toInt() + 400
            val builder = app.util.MailUtils.createNotification(
                AccountSyncNotification(
                    notificationId,
                    applicationContext,
                    account
                ), true)

            foregroundInfo = ForegroundInfo(notificationId, builder, AbsCommonCoroutineWorker.isAndroidQOrLater)
        }
        return foregroundInfo
    }

    override suspend fun syncAccount(account: Account): ListenableWorker.Result {
        try{
            Logger2.printLog(Log.INFO, "AbsCoroutineWorker", "[widgetReloadSync] WidgetSync step(sync history) start ${maskEmail(account.email)}")

            mEventRunner?.syncHistory()

            // Checking isStopped between steps means cancelled work returns failure instead of
            // starting the next runner call.
            if (isStopped) {
                return ListenableWorker.Result.failure()
            }

            // An unknown folder triggers a folder refresh through onAccountChanged, and later
            // checks look the folder up again.
            if(findFolder(account) == null){
                Logger2.printLog(Log.DEBUG, "AbsCoroutineWorker", "[widgetReloadSync] WidgetSync step(sync folders) start ${maskEmail(account.email)}")

                mEventRunner?.onAccountChanged(account)
            }

            // findFolder queries afresh on each call, so this check sees the folders as they are
            // after onAccountChanged. An AllFolder ends the work here with success.
            if (findFolder(account) is AllFolder) {

                Logger2.debug("AbsCoroutineWorker", "[widgetReloadSync] WidgetSync folder($folderId) is virtual folder")
                return ListenableWorker.Result.success()
            }

            if (isStopped) {
                return ListenableWorker.Result.failure()
            }

            // A folder that is still missing after the refresh ends the work with failure.
            val folder = findFolder(account) ?: return ListenableWorker.Result.failure()

            // A folder the account does not sync posts WidgetRefreshNotAllowedAction on the main
            // thread but still reports success.
            if(!account.settings.isSyncFolder(folder)){
                Logger2.debug("AbsCoroutineWorker", "[widgetReloadSync] WidgetSync folder(${folder.displayName}) is not syncable start ${maskEmail(account.email)}")
                AppExecutor.runOnMain(WidgetRefreshNotAllowedAction)
                return ListenableWorker.Result.success()
            }

            if (isStopped) {
                return ListenableWorker.Result.failure()
            }

            mEventRunner?.syncMessages(0, 20, folder)

            return ListenableWorker.Result.success()
        }finally {
            // Logs on every exit, including exceptions that runSync later turns into error events.
            Logger2.printLog(Log.INFO, "AbsCoroutineWorker", "[widgetReloadSync] WidgetSync finish " + CommonUtils.maskEmail(account, "account.email"))
        }
    }

    fun findFolder(account: Account):SFolder?{
        return when (folderId) {
            // For accounts without Cinnamon incoming, these ids yield a new AllFolder, which is
            // never null. syncAccount then skips the folder refresh and returns success.
            100000L, 100001L -> {
                if (account.isIncomingCinnamon) {
                    MailRepository.getFolder(applicationContext, account, folderId)
                } else AllFolder()
            }
            // Both 100002 and -1 resolve to the account's inbox through the DAO. Any other id is
            // looked up in MailRepository.
            100002L -> {
                MailDao.instance.getFolderByType(
                    applicationContext,
                    account.id,
                    InboxFolder::class.java
                )
            }
            -1L -> {
                // no folder id given: fall back to the inbox
                MailDao.instance.getFolderByType(
                    applicationContext,
                    account.id,
                    InboxFolder::class.java
                )
            }
            else -> MailRepository.getFolder(applicationContext, account, folderId)
        }
    }
}
