/*
 * Schedules the app's background jobs with WorkManager: per-account mail sync, auto-login, the
 * app-alive heartbeat, push processing and attachment downloads. It also lazily builds shared
 * helpers such as the address Room database and the account color palette. Each scheduling method
 * builds a one-time or periodic request, packs its inputs into WorkManager Data under string keys
 * such as key_work_type and key_account_id, and enqueues it under a unique name so repeated calls
 * keep, update or replace the existing work. Per-account names come from createOneTimeSyncTag and
 * createIntervalSyncTag, which enqueueAllSync also reads back to check for running sync. Palette
 * entries are parsed once and then indexed by each account's colorIndex.
 */
package app.media

import app.ui.LogHelper
import account.AccountColor
import app.address.AddressManager
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.util.Log
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.Operation
import androidx.work.OutOfQuotaPolicy
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.Data
import app.folder.KeyedAsyncRunnable
import app.folder.RequestState
import app.attachment.Attachment
import app.read2.AttachmentInfo
import com.google.gson.Gson
import app.update.DeviceIdManager
import app.download3.DownloadParam
import mail.sync4.MailHelper
import app.ui.model.NotModifiedException
import java.util.concurrent.TimeUnit
import app.ui.Logger2
import app.view.animation.maskEmail
import net.daum.android.mail.R
import net.daum.android.mail.addressbook.dao.DaumAddressDatabase
import net.daum.android.mail.background.work.AllSyncWorker
import net.daum.android.mail.background.work.AutoLoginWorker
import net.daum.android.mail.background.work.DownloadWorker
import net.daum.android.mail.background.work.MailAppAliveWorker
import net.daum.android.mail.background.work.PushProcessWorker
import net.daum.android.mail.legacy.model.Account
import app.mail.util.MailUtils
import androidx.room.Room
import androidx.work.OneTimeWorkRequest
import androidx.work.PeriodicWorkRequest

/**
 * All behavior lives in the companion's static helpers; an instance only carries the kind value
 * passed to its constructor.
 */
class MailBackgroundWork(@JvmField val kind: Int) {

    companion object {
        private const val TAG = "MailBackgroundWork"

        /**
         * 가져오기 작업 아이디
         */
        @JvmStatic
        fun createOneTimeSyncTag(account: Account): String {
            // Keyed by email, so every call for one account yields the same unique work name,
            // which lets ExistingWorkPolicy.KEEP in enqueueAllSync drop a second request.
            return "onetime_sync_" + account.email
        }

        /**
         * 주기적으로 가져오기
         */
        @JvmStatic
        fun createIntervalSyncTag(account: Account): String {
            // This string is both the unique work name and the tag of periodic sync, so
            // scheduleIntervalSync, clearIntervalSync and enqueueAllSync must all derive it here
            // to address the same work.
            return "interval_sync_" + account.email
        }

        @JvmStatic
        fun getAddressManager(): AddressManager {
            return AddressManager.instance
        }

        @JvmStatic
        fun getAddressDatabase(context: Context): DaumAddressDatabase? {
            // Double-checked locking: the outer null check skips the lock once the database
            // exists, and the inner check stops a second thread that waited on the lock from
            // building another instance.
            if (DaumAddressDatabase.instance == null) {
                synchronized(DaumAddressDatabase::class) {
                    if (DaumAddressDatabase.instance == null) {
                        val builder = Room.databaseBuilder(
                            context.applicationContext, DaumAddressDatabase::class.java, "daumaddress.db"
                        )
                        // Registers the migration object held in the database class's lock field
                        // as an upgrade path.
                        builder.addMigrations(DaumAddressDatabase.lock)
                        // allow destructive migration
                        builder.fallbackToDestructiveMigration()
                        builder.fallbackToDestructiveMigrationOnDowngrade()
                        DaumAddressDatabase.instance = builder.build() as DaumAddressDatabase
                    }
                }
            }
            return DaumAddressDatabase.instance
        }

        @JvmStatic
        fun getSyncStateStore(): DeviceIdManager {
            return DeviceIdManager.LAZY_INSTANCE.value as DeviceIdManager
        }

        /**
         * 계정 색상 목록 (파싱에 실패한 색은 기본색)
         */
        @JvmStatic
        fun getAccountColors(): ArrayList<Int> {
            // The shared list is filled only on the first call; later calls return the same list
            // without reparsing.
            if (AccountColor.standardColors.isEmpty()) {
                val colors = MailUtils.getApplicationInstance().applicationContext.resources
                    .getStringArray(R.array.account_colors)
                colors.map {
                    val color: Int? = try {
                        // A resource entry written as 0xAARRGGBB becomes #AARRGGBB, a form
                        // Color.parseColor accepts.
                        Color.parseColor(it.replace("0x", "#"))
                    } catch (e: Throwable) {
                        // NotModifiedException is logged as a prefixed message and any other
                        // failure as an error; both make the entry null.
                        if (e is NotModifiedException) {
                            LogHelper.logWithPrefix("tryOrNull ", e.localizedMessage, "extension")
                        } else {
                            Logger2.error("extension", "tryOrNull", e)
                        }
                        null
                    }
                    // A failed entry takes the fallback color instead of being dropped, so the
                    // list length matches the resource array and positions stay aligned with
                    // colorIndex.
                    color ?: -8354398
                }.forEach { AccountColor.standardColors.add(it) }
            }
            return AccountColor.standardColors
        }

        @JvmStatic
        fun getColorIndexByAccountId(accountId: Long): Int {
            // Returns the resolved color int from getAccountColor, not an index.
            return getAccountColor(MailUtils.getAccountManager().getAccountById(accountId))
        }

        @JvmStatic
        fun getAccountColor(account: Account?): Int {
            val colorIndex = account?.colorIndex ?: -1
            // A null account or negative colorIndex gives the fallback color; a non-negative index
            // must be below the palette size, since get throws otherwise.
            return if (colorIndex < 0) -8354398 else getAccountColors().get(colorIndex)
        }

        @JvmStatic
        fun getAccountColorAssignments(): ArrayList<AccountColor> {
            val size = getAccountColors().size
            val colorAssignments: ArrayList<AccountColor> = ArrayList(size)
            // Each palette slot is claimed by the first account whose colorIndex matches; free
            // slots get id -1. With 8 colors and accounts at indexes 0 and 3, the result has 8
            // entries, six of them -1. If two accounts share an index, only the first listed is
            // recorded.
            for (i in 0 until size) {
                val assignedAccount: Account? = MailUtils.getAccountManager().accounts.firstOrNull { account ->
                    account.colorIndex == i
                }
                if (assignedAccount != null) {
                    colorAssignments.add(AccountColor(i, assignedAccount.id))
                } else {
                    colorAssignments.add(AccountColor(i, -1L))
                }
            }
            return colorAssignments
        }

        @JvmStatic
        fun scheduleAutoLogin(replace: Boolean) {
            //cron 수정
            MailUtils.getAccountManager().accounts.forEach {
                scheduleIntervalSync(it, replace)
            }

            Logger2.printLog(Log.INFO, TAG, "[MailWork]scheduleAutoLogin replace=$replace")

            val scheduler = WorkManager.getInstance(MailUtils.getApplicationInstance())
            // 43200000 ms is 12 hours, with a 30-minute flex window, the same cadence as the
            // app-alive worker below.
            val builder = PeriodicWorkRequest.Builder(
                AutoLoginWorker::class.java, 43200000L, TimeUnit.MILLISECONDS, 30L, TimeUnit.MINUTES
            )
            val pairs = arrayOf<Pair<String, Any>>(Pair("key_work_type", "key_work_type_interval"))
            // With replace, UPDATE changes the existing periodic work's spec in place; otherwise
            // KEEP leaves any existing work untouched.
            val p = scheduler.enqueueUniquePeriodicWork(
                "interval_auto_login", if (replace) ExistingPeriodicWorkPolicy.UPDATE else ExistingPeriodicWorkPolicy.KEEP,
                builder.setInputData(Data.Builder().putAll(mapOf(*pairs)).build()).addTag("interval_auto_login").build()
            )
            // Logs the Operation's result future and state as objects; nothing here waits for the
            // enqueue to finish.
            Logger2.printLog(Log.VERBOSE, TAG, "[MailWork]result:${p.result}-${p.state}")

            // On Android 12 (API 31) and above the app-alive work is cancelled rather than
            // scheduled.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                Logger2.printLog(Log.INFO, TAG, "[MailWork]scheduleMailAppAlive cancel")
                WorkManager.getInstance(MailUtils.getApplicationInstance()).cancelUniqueWork("interval_app_alive")
            } else {
                Logger2.printLog(Log.INFO, TAG, "[MailWork]scheduleMailAppAlive replace=$replace")
                val aliveScheduler = WorkManager.getInstance(MailUtils.getApplicationInstance())
                val aliveBuilder = PeriodicWorkRequest.Builder(
                    MailAppAliveWorker::class.java, 12L, TimeUnit.HOURS, 30L, TimeUnit.MINUTES
                )
                val alivePairs = arrayOf<Pair<String, Any>>(Pair("key_work_type", "key_work_type_interval"))
                val p = aliveScheduler.enqueueUniquePeriodicWork(
                    "interval_app_alive", if (replace) ExistingPeriodicWorkPolicy.UPDATE else ExistingPeriodicWorkPolicy.KEEP,
                    aliveBuilder.setInputData(Data.Builder().putAll(mapOf(*alivePairs)).build()).addTag("interval_app_alive").build()
                )

                Logger2.printLog(Log.VERBOSE, TAG, "[MailWork]result:${p.result}-${p.state}")
            }
        }

        @JvmStatic
        fun scheduleAutoLoginOneTime() {
            Logger2.printLog(Log.DEBUG, TAG, "[MailWork]scheduleAutoLoginOneTime")

            val accounts = MailUtils.getAccountManager().accounts.filter { it.isIncomingCinnamon }
            // Clears the stored last auto-login alarm time to 0 for the filtered accounts before
            // the one-time worker is enqueued.
            accounts.forEach { it.settings.setLastAutoLoginAlarmTime(0L) }

            val scheduler = WorkManager.getInstance(MailUtils.getApplicationInstance())
            val builder = OneTimeWorkRequest.Builder(AutoLoginWorker::class.java)
            val pairs = arrayOf<Pair<String, Any>>(Pair("key_work_type", "key_work_type_onetime"))
            // KEEP drops this request if one-time auto-login work under this name is still pending
            // or running.
            val p = scheduler.enqueueUniqueWork(
                "onetime_auto_login", ExistingWorkPolicy.KEEP,
                builder.setInputData(Data.Builder().putAll(mapOf(*pairs)).build()).addTag("onetime_auto_login").build()
            )

            Logger2.printLog(Log.VERBOSE, TAG, "[MailWork]result:${p.result}-${p.state}")
        }

        @JvmStatic
        fun clearIntervalSync(account: Account) {
            Logger2.printLog(Log.DEBUG, TAG, "[MailWork] clearIntervalSync " + account.email.maskEmail())
            WorkManager.getInstance(MailUtils.getApplicationInstance()).cancelUniqueWork(createIntervalSyncTag(account))
        }

        @JvmStatic
        fun scheduleIntervalSync(
            account: Account, replace: Boolean
        ) {
            // syncInterval is in seconds, so dividing by 60 logs it in minutes.
            Logger2.printLog(
                Log.INFO, TAG,
                "[MailWork] scheduleIntervalSync ${account.email.maskEmail()} replace: $replace interval ${account.settings.syncInterval / 60}"
            )

            // A syncIntervalType of 0 cancels any existing periodic sync instead of scheduling
            // one.
            if (account.settings.syncIntervalType == 0) { //값이 0이면 cancel
                Logger2.printLog(Log.DEBUG, TAG, "[MailWork][sync] cancel sync [${createIntervalSyncTag(account)}]")

                WorkManager.getInstance(MailUtils.getApplicationInstance()).cancelUniqueWork(createIntervalSyncTag(account))
            } else {
                val scheduler = WorkManager.getInstance(MailUtils.getApplicationInstance())
                val uniqueName = createIntervalSyncTag(account)
                // Flex is half the interval, capped at 600 seconds: 1800 s gives 600 (900 capped),
                // and 900 s gives 450. WorkManager raises periods below its 15-minute minimum.
                val builder = PeriodicWorkRequest.Builder(
                    AllSyncWorker::class.java, account.settings.syncInterval.toLong(), TimeUnit.SECONDS,
                    (account.settings.syncInterval.toLong() / 2).coerceAtMost(600L), TimeUnit.SECONDS
                ).addTag(
                    createIntervalSyncTag(account)
                )
                val pairs = arrayOf<Pair<String, Any>>(
                    Pair("key_account_id", account.id), Pair("key_work_type", "key_work_type_interval")
                )
                // With replace, CANCEL_AND_REENQUEUE cancels the running instance and restarts the
                // period, unlike the UPDATE policy used for auto-login.
                val p = scheduler.enqueueUniquePeriodicWork(
                    uniqueName, if (replace) ExistingPeriodicWorkPolicy.CANCEL_AND_REENQUEUE else ExistingPeriodicWorkPolicy.KEEP,
                    builder.setInputData(Data.Builder().putAll(mapOf(*pairs)).build()).build()
                )

                Logger2.printLog(Log.VERBOSE, TAG, "[MailWork] result:${p.result}-${p.state}")
            }
        }

        /**
         * 가져오기는 액션중복으로 인해서 한계정에 대해서 한번만 들어가도록 하자
         */
        @JvmStatic
        fun enqueueAllSync(account: Account, forceService: Boolean): Operation? {
            Logger2.printLog(Log.DEBUG, TAG, "[MailWork] sync " + account.email.maskEmail())

            // current state of the unique interval sync work
            val scheduler = WorkManager.getInstance(MailUtils.getApplicationInstance())
            // get() blocks the calling thread until WorkManager returns the work infos.
            val intervalInfos = scheduler.getWorkInfosForUniqueWork(createIntervalSyncTag(account)).get()
            val workerRunning = intervalInfos.firstOrNull {
                it.state == WorkInfo.State.RUNNING
            } != null

            // Only a RUNNING periodic sync blocks a manual sync; an enqueued one that is waiting
            // for its next period does not, and the method returns null.
            if (workerRunning) {
                Logger2.printLog(Log.WARN, TAG, "[MailWork][allsync] all sync already running ignore")
                return null
            }

            // current state of the unique one-time sync work
            val oneTimeScheduler = WorkManager.getInstance(MailUtils.getApplicationInstance())
            val oneTimeInfos = oneTimeScheduler.getWorkInfosForUniqueWork(createOneTimeSyncTag(account)).get()
            val fetching = oneTimeInfos.firstOrNull {
                it.state == WorkInfo.State.RUNNING
            } != null
            // A running one-time sync also returns null; one that is only enqueued is caught by
            // the KEEP policy below.
            if (fetching) {
                Logger2.printLog(Log.WARN, TAG, "[MailWork][allsync] all sync already running ignore")
                return null
            }

            val enqueueScheduler = WorkManager.getInstance(MailUtils.getApplicationInstance())
            val uniqueName = createOneTimeSyncTag(account)
            val builder = OneTimeWorkRequest.Builder(
                AllSyncWorker::class.java
            ).addTag(
                createOneTimeSyncTag(
                    account
                )
            )
            val pairs = arrayOf<Pair<String, Any>>(
                Pair("key_account_id", account.id), Pair("forceService", forceService), Pair(
                    "key_work_type", "key_work_type_onetime"
                )
            )
            // Requests expedited execution and falls back to normal work when the expedited quota
            // is used up; the caller gets the Operation, or null from the checks above.
            return enqueueScheduler.enqueueUniqueWork(
                uniqueName, ExistingWorkPolicy.KEEP,
                builder.setInputData(Data.Builder().putAll(mapOf(*pairs)).build()).setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST).build()
            )
        }

        /**
         * push 수신후 메일 처리하는 로직
         */
        @JvmStatic
        fun processPush(account: Account) {
            Logger2.printLog(Log.DEBUG, TAG, "[MailWork] processPush " + account.email.maskEmail())

            val scheduler = WorkManager.getInstance(MailUtils.getApplicationInstance())
            // One unique name per account email; REPLACE cancels any pending or running push work
            // for that account, so only the latest push, with its pushTime, is processed.
            val uniqueName = "onetime_push__" + account.email
            val builder = OneTimeWorkRequest.Builder(
                PushProcessWorker::class.java
            ).addTag("daumPush").setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
            val pairs = arrayOf<Pair<String, Any>>(
                Pair("key_account_id", account.id), Pair("pushTime", System.currentTimeMillis()), Pair(
                    "key_work_type", "key_work_type_onetime"
                )
            )
            scheduler.enqueueUniqueWork(uniqueName, ExistingWorkPolicy.REPLACE, builder.setInputData(Data.Builder().putAll(mapOf(*pairs)).build()).build())
        }

        /**
         * 첨부 다운로드
         */
        @JvmStatic
        fun downloadAttachment(context: Context, attachment: Attachment, param: DownloadParam) {
            Logger2.printLog(Log.DEBUG, TAG, "[MailWork]downloadAttachment ${attachment.key} $attachment")
            val scheduler = WorkManager.getInstance(context)
            // The same attachment key gives the same unique name, so KEEP ignores a repeat request
            // while the first download is pending or running.
            val uniqueName = "onetime_download_attachment_id_" + attachment.key.hashCode()
            val builder = OneTimeWorkRequest.Builder(
                DownloadWorker::class.java
            ).addTag("normal_${attachment.filename}_${param.describe()}").setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
            // Param and attachment are serialized to JSON strings because Data holds only
            // primitive and string values; DOWNLOAD_TYPE 1 marks a normal attachment, even though
            // it goes under the DOWNLOAD_BIG_ATTACHMENT_MODEL key.
            val pairs = arrayOf<Pair<String, Any>>(
                Pair("DOWNLOAD_NOTIFICATION_ID", MailHelper.requestCodeAndIncrement), //알림용 아이디
                Pair("DOWNLOAD_REQUEST_PARAMETER", Gson().toJson(param)),
                Pair("DOWNLOAD_BIG_ATTACHMENT_MODEL", Gson().toJson(attachment)),
                Pair("DOWNLOAD_TYPE", 1), Pair(
                    "key_work_type", "key_work_type_onetime"
                )
            )
            scheduler.enqueueUniqueWork(uniqueName, ExistingWorkPolicy.KEEP, builder.setInputData(Data.Builder().putAll(mapOf(*pairs)).build()).build())
        }

        /**
         * 대용량 첨부 다운로드
         */
        @JvmStatic
        fun downloadBigAttachment(context: Context, bigAttachmentInfo: AttachmentInfo, param: DownloadParam) {
            Logger2.printLog(Log.DEBUG, TAG, "[MailWork]downloadBigAttachment ${bigAttachmentInfo.downloadUrl} $bigAttachmentInfo")
            val scheduler = WorkManager.getInstance(context)
            // Uniqueness comes from the download URL's hash code, under the same name prefix as
            // normal attachments.
            val uniqueName = "onetime_download_attachment_id_" + bigAttachmentInfo.downloadUrl.hashCode()
            val builder = OneTimeWorkRequest.Builder(
                DownloadWorker::class.java
            ).addTag("big_${bigAttachmentInfo.name}_${bigAttachmentInfo.size}_${param.describe()}").setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
            // DOWNLOAD_TYPE 0 marks a big attachment, and the tag adds its name and size.
            val pairs = arrayOf<Pair<String, Any>>(
                Pair("DOWNLOAD_NOTIFICATION_ID", MailHelper.requestCodeAndIncrement), //알림용 아이디
                Pair("DOWNLOAD_REQUEST_PARAMETER", Gson().toJson(param)),
                Pair("DOWNLOAD_BIG_ATTACHMENT_MODEL", Gson().toJson(bigAttachmentInfo)), //대용량
                Pair("DOWNLOAD_TYPE", 0), Pair(
                    "key_work_type", "key_work_type_onetime"
                )
            )
            scheduler.enqueueUniqueWork(uniqueName, ExistingWorkPolicy.KEEP, builder.setInputData(Data.Builder().putAll(mapOf(*pairs)).build()).build())
        }

        @JvmStatic
        fun removeJobAndPostWithDelay(delay: Long, runnable: KeyedAsyncRunnable) {
            Logger2.verbose("[asyncLast] ${runnable.key} removeJobAndPostWithDelay")
            // Removing pending posts of this runnable before reposting means only the last call's
            // delay counts. Calls at t=0 and t=100 with delay 300 run it once, at t=400.
            runnable.state = RequestState.POSTED
            MailUtils.getApplicationInstance().mainHandler.removeCallbacks(runnable)
            MailUtils.getApplicationInstance().mainHandler.postDelayed(runnable, delay)
        }
    }
}
