/*
 * Runs one account's IMAP idle work as a WorkManager job. doWork reads the account id and a reset
 * flag from the input data and drops stray periodic runs whose tags lack the account's unique
 * name. It then blocks on an ImapIdleTask bounded by a per-account timeout and logs how it ended.
 * The coroutine helper waits out a timeout, then on the main thread tries to start the account's
 * entry in the shared request registry and calls the callback. UniqueNameFactory builds the
 * per-account name that both the cancel check and the tags rely on.
 */
package net.daum.android.mail.background.work

import android.content.Context
import app.ui.Logger2
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import account.AccountManager2
import app.media.MediaContentHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import net.daum.android.mail.legacy.model.Account
import oe.ImapIdleTask
import qc.ImapIdleCallback
import re.CursorUtils
import tg.ImapIdleRequests
import yc.RequestCompletable

class ImapIdleMntrWorker(
    context: Context,
    param: WorkerParameters,
) : AbsCommonWorker(context, param) {

    override fun doWork(): Result {
        // A missing id falls back to -2, and any id with no matching account ends the run with
        // failure.
        val accountId = inputData.getLong("key_account_id", -2L)
        val account = AccountManager2.instance.getAccountById(accountId) ?: return Result.failure()

        // A run whose tags lack its unique name is a stray duplicate and cancels itself.
        val uniqueName = UniqueNameFactory.uniqueNameFor(account)
        val cancelled = if (!isOneTimeWork) {
            if (tags.none { it.contains(uniqueName) }) {
                WorkManager.getInstance(applicationContext).cancelWorkById(id)
                Logger2.printLog(
                    4,
                    "AbsWorker",
                    "WorkManager cancel uniqueName=$uniqueName tag=${MediaContentHelper.filterAndJoinTags(tags)} id=$id work_type:${inputData.getString("key_work_type")}"
                )
                true
            } else {
                Logger2.printLog(
                    2,
                    "AbsWorker",
                    "WorkManager cancel uniqueName=$uniqueName tag=${MediaContentHelper.filterAndJoinTags(tags)} id=$id work_type:${inputData.getString("key_work_type")}"
                )
                false
            }
        } else {
            false
        }
        // A self-cancelled run still reports success.
        if (cancelled) return Result.success()

        Logger2.printLog(4, "AbsWorker", "ImapIdleMntrWorker start ${account.email}")

        val imapIdleWorkReset = inputData.getBoolean("reset", false)

        val task = ImapIdleTask(account, imapIdleWorkReset)
        // The task runs on this worker thread, and the call returns a non-null error only if the
        // task failed or ran past the timeout.
        val error = RequestCompletable(task).timeout(CursorUtils.timeoutForRequest(account)).blockingError()

        if (error != null) {
            Logger2.printLog(3, "AbsWorker", "ImapIdleMntrWorker fail ${account.email} err: ${error.localizedMessage}")
        } else {
            Logger2.printLog(3, "AbsWorker", "ImapIdleMntrWorker end ${account.email}")
        }
        // Both outcomes return success, so WorkManager does not retry a failed task.
        return Result.success()
    }

    suspend fun CoroutineScope.imapIdlePollCoroutine(
        target: String,
        timeoutMs: Long,
        account: Account,
        imapIdleCallback: ImapIdleCallback
    ): Job {
        // Poll every 100 ms until the timeout has elapsed.
        val startTime = System.currentTimeMillis()
        // The do-while waits at least once even for a zero timeout; with 250 ms it waits about
        // three times.
        do {
            val elapsed = System.currentTimeMillis() - startTime
            Logger2.printLog(2, "Timer", "[$target] --- waiting --- $elapsed / $timeoutMs")
            delay(100)
        } while (System.currentTimeMillis() - startTime < timeoutMs)

        // Hand the request over on the main thread.
        return launch(Dispatchers.Main) {
            // False means a request for this account is already running, and the callback is
            // called either way.
            val acquired = ImapIdleRequests.registry.tryStart(account.id)
            Logger2.printLog(4, "AbsWorker", "[IMAP-PUSH] request ${account.email} isAlreadyRunning:${!acquired}")
            imapIdleCallback.onComplete()
        }
    }

    object UniqueNameFactory {
        fun uniqueNameFor(account: Account): String {
            return "interval_imap_idle_" + account.email
        }
    }
}
