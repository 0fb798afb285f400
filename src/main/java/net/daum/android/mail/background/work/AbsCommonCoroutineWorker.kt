/*
 * Base for WorkManager coroutine workers that reads shared input data and helps them run in the
 * foreground. Subclasses get their account from the "key_account_id" input and can cancel
 * themselves through cancelWorkByTag when no tag matches a unique name. They call
 * updateForegroundNotification to promote the work, or repost its notification if that fails. The
 * companion's invokeOnJobCompletion attaches a callback to the coroutine Job's completion.
 */
package net.daum.android.mail.background.work

import android.util.Log
import android.content.Context
import android.os.Build

import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

import app.media.MediaContentHelper
import app.preference.PreferenceUtils
import app.ui.Logger2
import app.util.MailUtils
import androidx.work.WorkManager

import account.AccountManager2

import mail.sync4.MailHelper

import net.daum.android.mail.MailApplication
import net.daum.android.mail.legacy.model.Account

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.cancellation.CancellationException

import kotlinx.coroutines.Job

abstract class AbsCommonCoroutineWorker(
    context: Context,
    param: WorkerParameters
) : CoroutineWorker(context, param) {

    /**
     * Open so subclasses can supply the account another way; the default reads the id from input
     * data, using -2 when the key is absent.
     */
    open val account: Account?
        get() = AccountManager2.EMAIL_PLUS_PATTERN.let {
            AccountManager2.instance.getAccountById(inputData.getLong("key_account_id", -2L))
        }

    /**
     * True only when the "key_work_type" input equals the one-time marker; a missing key gives
     * false.
     */
    val isOneTimeWork: Boolean
        get() = inputData.getString("key_work_type") == "key_work_type_onetime"

    /**
     * Cancels this worker's own run when none of its tags contains uniqueName as a substring, and
     * returns true only then. For example, tags {"sync_12"} with uniqueName "sync_1" match, so
     * nothing is cancelled and false is returned.
     */
    fun cancelWorkByTag(uniqueName: String): Boolean {
        if (isOneTimeWork) return false
        val match = tags.any { tag -> tag.contains(uniqueName) }
        if (!match) {
            // Cancels by this worker's id, not by tag or unique name, so other enqueued work is
            // left alone.
            WorkManager.getInstance(applicationContext).cancelWorkById(id)
            Logger2.printLog(
                Log.INFO, "AbsCoroutineWorker",
                "WorkManager cancel uniqueName=$uniqueName tag=${
                    MediaContentHelper.filterAndJoinTags(
                        tags
                    )
                } id=$id work_type:${inputData.getString("key_work_type")}"
            )

        } else {
            Logger2.printLog(
                Log.VERBOSE, "AbsCoroutineWorker",
                "WorkManager not cancel-ignored uniqueName=$uniqueName tag=${
                    MediaContentHelper.filterAndJoinTags(
                        tags
                    )
                } id=$id work_type:${inputData.getString("key_work_type")}"
            )
        }

        return !match
    }

    /**
     * LG 기기의 API 26 에서는 알림만 갱신하고, 그 외에는 setForeground 를 시도한다.
     * 실패하면 알림을 다시 띄운다.
     */
    suspend fun updateForegroundNotification() {
        if ((Build.VERSION.SDK_INT == Build.VERSION_CODES.O) && Build.BRAND.equals("LGE", true)) {
            Logger2.printLog(Log.INFO, "AbsCoroutineWorker", "[AbsCommonCoroutineWorker] update noti")
            (getForegroundInfo()).let { foregroundInfo ->
                foregroundInfo.notificationId.let {
                    // Cancelling first and reposting under the same id replaces the visible
                    // notification with the current foreground content.
                    MailUtils.cancelNotification(it)
                    MailUtils.notifyNotification(it, foregroundInfo.notification)
                }
            }
        } else {
            try {
                setForeground(getForegroundInfo())
                // The timestamp is stored only after setForeground returns without throwing.
                PreferenceUtils.putLong(
                    applicationContext,
                    "last_service_forg_time",
                    System.currentTimeMillis()
                )
                Logger2.printLog(
                    Log.INFO,
                    "AbsCoroutineWorker",
                    "[AbsCommonCoroutineWorker] setForeground noti ${this@AbsCommonCoroutineWorker.javaClass.simpleName}")


            } catch (e: CancellationException) {
                // Rethrown so the coroutine's cancellation still propagates instead of being
                // swallowed by the Throwable catch below.
                throw e
            } catch (e: Throwable) {
                // Any other failure falls back to the same cancel-and-repost
                // path used on LG API 26.
                Logger2.error(
                    "AbsCoroutineWorker",
                    "[AbsCommonCoroutineWorker] setForeground failed ${this@AbsCommonCoroutineWorker.javaClass.simpleName}",
                    e
                )
                // The toast appears only when forced debug logging is on.
                if (MailApplication.debugForceLog) {
                    MailHelper.makeToast("setForeground failed ${e.javaClass.simpleName}/${e.localizedMessage}")
                        .show()
                }
                (getForegroundInfo()).let { fg ->
                    fg.notificationId.let {
                        MailUtils.cancelNotification(it)
                        MailUtils.notifyNotification(it, fg.notification)
                    }
                }

            }
        }
    }

    companion object {
        /**
         * Android 10 이상이면 1, 아니면 0
         */
        val isAndroidQOrLater : Int
            get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) 1 else 0

        /**
         * Inline with a crossinline callback so the lambda can be captured by the completion
         * handler; nothing is registered when the context has no Job.
         */
        inline fun invokeOnJobCompletion(
            coroutineContext: CoroutineContext,
            tag: String,
            crossinline omCompleteCallback: () -> Unit
        ) {
            coroutineContext[Job]?.let { job ->
                job.invokeOnCompletion {
                    if (MailApplication.debugForceLog) {
                        Logger2.printLog(Log.INFO, "AbsCoroutineWorker-$tag", "omCompleteCallback -> $it")
                    }
                    // A cancelled job skips the callback, which still runs after normal completion
                    // (cause null) or after a failure with any other exception.
                    if (it is CancellationException) {
                        return@invokeOnCompletion
                    }
                    omCompleteCallback()
                }
            }
        }
    }
}
