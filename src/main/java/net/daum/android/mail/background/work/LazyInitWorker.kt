/*
 * Runs a one-time set of startup tasks the first time any instance of this worker runs in the
 * process. These tasks register push tokens for all accounts, schedule auto login, check for
 * removed accounts, listen for system account changes, register network callbacks, refresh
 * accounts when the basic-setting interval has expired, and refresh the stored latest notice date
 * at most every six hours. A process-wide AtomicBoolean read under a class-level lock makes every
 * later run only log and return success. The listener, expiry and notice steps each catch and log
 * their own errors, so a failure there does not stop the later steps.
 */
package net.daum.android.mail.background.work

import account.AccountManager2
import android.accounts.AccountManager
import android.content.Context
import android.util.Log
import androidx.work.ListenableWorker.Result
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkQuery
import androidx.work.WorkerParameters
import cinnamon.api.CinnamonClient
import cinnamon.api.CinnamonInfoCall
import app.ui.ExpireConfig
import app.ui.Logger2
import app.ui.PrefKey
import net.daum.android.mail.command.cinnamon.model.notice.NoticeLastUpdateDateResponse
import app.preference.PreferenceUtils
import push.PushRegistrar
import app.accounts.AccountsUpdateReceiver
import util.MailUtils
import app.media.MailBackgroundWork
import app.media.MediaContentHelper
import worker.registerNetworkCallbacks
import java.util.concurrent.atomic.AtomicBoolean

class LazyInitWorker(
    context: Context,
    params: WorkerParameters
) : AbsCommonWorker(context, params) {

    companion object {
        /**
         * Lives in the companion, so it is shared by every instance in the process, and it is
         * never reset back to false.
         */
        private val started = AtomicBoolean(false)

        /**
         * Blocks on get() until WorkManager returns all ENQUEUED work, then logs each item's
         * filtered tags joined with its id. Any failure in the query or the logging is logged and
         * swallowed.
         */
        private fun logEnqueuedWorks(context: Context) {
            val request = WorkQuery.Builder.fromStates(listOf(WorkInfo.State.ENQUEUED)).build()
            try {
                val works = WorkManager.getInstance(context).getWorkInfos(request).get()
                for (work in works) {
                    Logger2.printLog(
                        Log.INFO,
                        "AbsWorker",
                        "work=${MediaContentHelper.filterAndJoinTags(work.tags)}_${work.id}"
                    )
                }
            } catch (t: Throwable) {
                Logger2.error("extension", "tryIgnore", t)
            }
        }
    }

    override fun doWork(): Result {
        // Taking the class lock and then calling getAndSet means two concurrent calls run one
        // after the other. The second call sees true and takes the duplicate branch.
        synchronized(LazyInitWorker::class) {
            if (!started.getAndSet(true)) {
                Logger2.printLog(Log.INFO, "AbsWorker", "LazyInitWorker start")

                // 최초 1번만 수행한다.

                // Push Token Register + Subscribe
                app.mail.util.MailUtils.subscribeCompletableWithLog(PushRegistrar.INSTANCE_LAZY.value.register(AccountManager2.instance.accounts), "regist_token(init)")

                MailBackgroundWork.scheduleAutoLogin(false)
                AccountManager2.instance.checkRemovedAccount2()

                // AccountManager 등록
                try {
                    // A null handler makes Android deliver callbacks on the main thread. Passing
                    // false for updateImmediately means the listener is not called for the
                    // accounts that already exist. Because of the started flag, only one listener
                    // is added per process.
                    val accountManager = AccountManager.get(applicationContext)
                    accountManager.addOnAccountsUpdatedListener(
                        AccountsUpdateReceiver(),
                        null,
                        false
                    )
                } catch (t: Throwable) {
                    Logger2.error("extension", "tryIgnore", t)
                }

                registerNetworkCallbacks(applicationContext)

                // 기본설정 확인 주기가 만료되면 모든 계정을 갱신한다
                try {
                    // When the interval has expired, every account in AccountManager2 is refreshed
                    // one by one. An exception from any refresh skips the accounts after it.
                    if (ExpireConfig.config.isExpired(PrefKey.KEY_CHECK_BASIC_SETTING_INTERVAL)) {
                        Logger2.printLog(
                            Log.INFO,
                            "AbsWorker",
                            "[LazyInitWorker] expired KEY_CHECK_BASIC_SETTING_INTERVAL"
                        )
                        for (account in AccountManager2.instance.accounts) {
                            MailUtils.refreshAccount(account)
                        }
                    }
                } catch (t: Throwable) {
                    Logger2.error("extension", "tryIgnore", t)
                }

                // 공지사항 최신 등록일 확인 (6시간에 한번씩 체크)
                try {
                    val currentTime = System.currentTimeMillis()
                    // Example: if the stored check time is T, a run at T+5 h gives 18,000,000 <
                    // 21,600,000 and is skipped, while a run at T+6 h calls the API. If getLong
                    // returns null, the !! throws, the catch below logs it, and the check is
                    // skipped.
                    if (currentTime - PreferenceUtils.getLong(
                            applicationContext,
                            "key_check_last_notice_reg_date"
                        )!! >= 21600000L
                    ) {
                        // 서버로부터 최근 공지사항 정보를 가져온다
                        val response =
                            CinnamonClient.callApi(null, CinnamonInfoCall(1)) as NoticeLastUpdateDateResponse?
                        if (response != null) {
                            // The check time is only advanced when both the response and
                            // latestRegDate are non-null. A null or empty result keeps the old
                            // time, so the call is attempted again on the next process start.
                            val latestRegDate = response.latestRegDate
                            if (latestRegDate != null) {
                                // API 호출이 완료되고 에러가 없는 경우에만 현재 시간을 갱신
                                PreferenceUtils.putLong(
                                    applicationContext,
                                    "key_check_last_notice_reg_date",
                                    System.currentTimeMillis()
                                )

                                PreferenceUtils.putString(
                                    applicationContext,
                                    "key_last_notice_reg_date",
                                    latestRegDate
                                )
                            }
                        }
                    }
                } catch (t: Throwable) {
                    Logger2.error("extension", "tryIgnore", t)
                }

                // Runs after all the init steps, so the log shows what is queued once startup work
                // has been scheduled.
                logEnqueuedWorks(applicationContext)

                Logger2.printLog(Log.INFO, "AbsWorker", "LazyInitWorker finish")
            } else {
                Logger2.printLog(Log.INFO, "AbsWorker", "LazyInitWorker duplication call ignored")
            }
        }
        // Success is returned both after a first run and after a duplicate call.
        return Result.success()
    }
}
