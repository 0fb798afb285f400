/*
 * Runs one shared sync sequence for WorkManager coroutine workers. doWork hands the worker to
 * runSync, which checks maintenance mode, the network, the account's auth state and the retry
 * count, then calls the subclass hooks prepare and syncAccount. Before syncAccount, runSync
 * creates a sync runner, stores it in mEventRunner and routes its events through sendLocalEvent.
 * release then closes the runner and detaches that listener. Errors are turned into a SyncError
 * event on EventBus instead of being rethrown, and every run ends with a closing local event.
 */
package net.daum.android.mail.background.work

import android.util.Log
import android.content.Context
import android.os.Message

import androidx.work.ListenableWorker
import androidx.work.WorkerParameters

import account.LoginRetryAction
import mail.sync4.MailHelper
import mail.sync.SyncError
import app.error2.UnknownException
import app.folder.AppExecutor
import app.mail.display.FeatureFlags
import app.ui.Logger2
import app.error.NoticeException
import mail.sync3.SyncManager
import app.sync.SyncObservable
import mail.sync.request.EventBus
import mail.sync.request.SyncRequestSender
import ui.UiHelper
import util.MailUtils
import app.accounts.ExceptionFilter
import app.sync.MessageCallback
import net.daum.android.mail.MailApplication
import net.daum.android.mail.command.cinnamon.model.appInfo.AppInfo
import net.daum.android.mail.legacy.model.Account
import javax.mail.AuthenticationFailedException
import javax.mail.MessagingException

abstract class SyncableCoroutineWorker(context:Context, param:WorkerParameters):AbsCommonCoroutineWorker(context, param){

    companion object{
        @JvmStatic
        suspend fun runSync(worker: SyncableCoroutineWorker): ListenableWorker.Result {
            // Starts as failure, so the early returns for a missing account or too many attempts
            // report failure.
            var result:ListenableWorker.Result = ListenableWorker.Result.failure()
            try{
                if(AppInfo.appInfo.maintenance.isCriticalMaintenanceMode){
                    val notice = AppInfo.appInfo.maintenance.notice
                    throw NoticeException(notice)
                }
                if(worker.requiresNetwork()){
                    // When the connectivity check fails, a network-dependent worker throws here,
                    // and the catch block turns that into an error event.
                    if(!MailUtils.blockingCheck(2L)){
                        throw UnknownException("network not available")
                    }
                }

                // A missing account returns failure with no error event, but the finally block
                // still runs release and posts its closing event.
                val account = worker.account ?: return result

                if(account.isManyAuthenticationFailed){
                    throw AuthenticationFailedException("already AuthenticationFailed ${account.settings?.authFailCount ?: -1}")
                }
                
                // Runs with runAttemptCount 0, 1 and 2 go ahead. From the third retry on, the work
                // ends with failure before prepare or any sync.
                if (worker.runAttemptCount >= 3) {
                    return result
                }

                worker.prepare()
                val runner = FeatureFlags.getSyncRunner(worker.applicationContext, account, null)
                worker.mEventRunner = runner
                // The runner's sync events go out as local events, as the worker's own do.
                (runner as SyncRequestSender).listener = MessageCallback { sendLocalEvent(it) }
                result = worker.syncAccount(account)

                // Reached only when syncAccount returns without throwing, so auth state is reset
                // only after a sync that completed.
                recoverAuth(account)
                AppExecutor.runOnMain(LoginRetryAction(account, 1))
                sendLocalEvent(UiHelper.obtainMessage(513))
            }catch(ex:Throwable){
                // Any Throwable, including the NoticeException and AuthenticationFailedException
                // thrown above, becomes a SyncError sent as message 515 through ExceptionFilter
                // and EventBus.
                val errData:SyncError = SyncObservable.convertExceptionToError(worker.applicationContext,worker.account,worker.getWorkerName(),ex)
                val msg = Message.obtain()
                msg.what = 515
                msg.obj = errData
                ExceptionFilter.messageFilter(msg)
                sendLocalEvent(msg)
            }finally {
                // Runs on every path, including the early returns, so the runner is closed and its
                // listener cleared at the end of each run.
                worker.release()

                sendLocalEvent(UiHelper.obtainMessage(2))
            }
            return result
        }

        @JvmStatic
        fun recoverAuth(account: Account) {
            // Logs only when forced debug logging is on and the account had auth failures, but not
            // enough to count as many.
            if (MailApplication.debugForceLog && account.isAuthenticationFailed && !account.isManyAuthenticationFailed) {
                val msg= ("Auth is recovered "
                        + Logger2.maskEmail(account.email) + " failCount:"
                        + account.settings.authFailCount)
                Logger2.reportError(msg, RuntimeException("Auth is Recovered"))
            }

            if (!account.isIncomingCinnamon) { // reset auth status
                // The notification id is the account id plus 3000, so account 7 cancels
                // notification 3007.
                account.settings.setAuthFailCount(0)
                // authentication notification of this account
                MailUtils.cancelNotification(account.id.toInt() + 3000)
            }
        }

        @JvmStatic
        fun sendLocalEvent(msg: Message) {
            // A true result from EventBus.post is logged as consumed at warn level, and false is
            // logged as sent at verbose level.
            if (!EventBus.post(msg)) {
                Logger2.printLog(Log.VERBOSE, "SyncObservable", "[event] send local event " + MailHelper.findConstantName(msg.what))
            } else {
                Logger2.printLog(Log.WARN, "SyncObservable", "[event] consumed local event " + MailHelper.findConstantName(msg.what))
            }
        }
    }

    override suspend fun doWork(): ListenableWorker.Result {
        return runSync(this)
    }

    /**
     * Set by runSync just before syncAccount and reset to null by release, so it is null outside a
     * run.
     */
    var mEventRunner: SyncManager? = null

    abstract fun getWorkerName():String

    abstract fun requiresNetwork():Boolean

    abstract fun prepare()

    /**
     * Whatever a subclass throws here is caught by runSync and reported as an error event.
     */
    @Throws(MessagingException::class)
    abstract suspend fun syncAccount(account: Account): ListenableWorker.Result

    fun release() {
        if (mEventRunner != null) {
            // Closing and detaching sit in separate try blocks, so a failing close still clears
            // the listener.
            try {
                mEventRunner?.close()
            } catch (e: Throwable) {
                Logger2.error("extension", "tryIgnore", e)
            }
            try {
                (mEventRunner as SyncRequestSender?)?.listener = null
            } catch (e: Throwable) {
                Logger2.error("extension", "tryIgnore", e)
            }

            // Clearing the field makes a second release call do nothing.
            mEventRunner = null
        }
    }

}
