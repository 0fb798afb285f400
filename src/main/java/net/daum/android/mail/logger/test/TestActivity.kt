/*
 * A debugging screen that lets a tester pick an account and then fire individual mail, sync, push
 * and notice operations from buttons, printing results into a scrolling result area. onCreate
 * wires every button to onClick and a subset to onLongClick, and then forces an account choice
 * through a dialog. If no account is offered, the screen closes instead. Log output goes through
 * appendLog and appendHighlightedLines, which post runnables to the main thread, so worker-thread
 * tasks can write to the view. The companion object holds static helpers for masking addresses,
 * formatting durations and parsing sync timestamps.
 */
package net.daum.android.mail.logger.test

import android.content.Context
import app.mail.ui2.ActionRunnable
import app.ui.Logger2
import app.list.AccountListAdapter
import app.list.SingleChoiceAdapter
import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.PowerManager
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import account.login.toJsonOrNull
import app.base.BaseAppCompatActivity
import colorspace.MultiTypeHandler
import app.dialog3.ResultClickListener
import account.login.ConsumerAdapter
import app.folder.AppExecutor
import app.folder.AppUtils
import app.folder.RxHelper
import dialog.CustomDialogBuilder
import dialog.showMaintenanceNoticeDialog
import task.dispatch.DispatchRunnable
import app.ui.model.NotModifiedException
import app.executor.ThreadPools
import app.update.DeviceIdManager
import app.media.MediaContentHelper
import app.update.ActivityResultListener
import app.search.ui.ServiceLocator
import app.mail.util.MailUtils
import androidx.work.WorkInfo
import model.SyncTime
import net.daum.android.mail.R
import net.daum.android.mail.command.cinnamon.model.appInfo.AppInfo
import net.daum.android.mail.command.cinnamon.model.appInfo.NoticeNotificationInfo
import net.daum.android.mail.command.cinnamon.model.notice.LocaledString
import net.daum.android.mail.command.cinnamon.model.notice.MaintenanceNoticeInfo
import net.daum.android.mail.legacy.model.Account
import net.daum.android.mail.web.CreateKakaoMailActivity
import app.preference.PreferenceUtils
import mail.widget.LoadingDialog
import androidx.work.WorkQuery
import androidx.work.WorkManager
import addressbook.selection.DialogClickListener
import app.setting.ui.SettingLambda
import app.mail.task.TaskRunnable
import app.testlog.IntervalSyncTask
import app.testlog.LogLineRunnable
import app.testlog.LogSpannableRunnable
import app.testlog.NullResultFunction
import app.testlog.UrlOpenFunction
import app.settings.ThemeResolver
import mail.sync4.MailHelper
import login.LoginInterface
import push.PushRegistrar
import unnamed.CommonUtils
import app.update.NoOpCallback
import app.update.UpdateManager
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.Calendar
import java.util.Collections
import java.util.concurrent.ExecutionException
import kotlin.math.min

/**
 * The lint suppression covers the literal strings assigned to TextViews in refreshTestState and
 * elsewhere.
 */
@SuppressLint("SetTextI18n")
class TestActivity : BaseAppCompatActivity(), View.OnClickListener, View.OnLongClickListener {
    /**
     * These view references are null until onCreate runs, and later code dereferences them with
     * !!, so they must not be touched before onCreate.
     */
    var titleView: TextView? = null
    var resultContainer: ViewGroup? = null
    var infoTokenView: TextView? = null
    /**
     * The account is read by refreshTestState and the login and notice branches; onClick's
     * refreshAccount branch uses its own local of the same name instead.
     */
    var account: Account? = null

    /**
     * Each call to refreshTestState replaces this lock; onDestroy releases only the one held here
     * at that time.
     */
    var wakeLock: PowerManager.WakeLock? = null
    /**
     * Always posts to the main thread, so callers on pool threads (such as IntervalSyncTask runs)
     * can log without touching views directly.
     */
    fun appendLog(textColor: Int, backColor: Int, line: String) {
        AppExecutor.runOnMainThread(LogLineRunnable(this, line, 11, textColor, backColor))
    }

    /**
     * Each line is trimmed of control characters and spaces, then split on '='. Only a line that
     * gives exactly two pieces gets its key coloured. For example "token=abc" colours characters 0
     * to 5 ("token"). "a=" drops the trailing empty piece and leaves one piece, so it is logged
     * plainly; "a=b=c" gives three pieces and is also plain.
     */
    fun appendHighlightedLines(split: Array<String>, highlightColor: Int) {
        for (s in split) {
            val line = s.trim { it <= ' ' }
            val attributes = line.split("=").dropLastWhile { it.isEmpty() }
            if (attributes.size == 2) {
                val span = SpannableString(line)
                span.setSpan(
                    ForegroundColorSpan(highlightColor), 0, attributes[0].length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                val textColor = primaryTextColor
                AppExecutor.runOnMainThread(
                    LogSpannableRunnable(this, span, 3, textColor)
                )
            } else {
                appendLog(3, primaryTextColor, line)
            }
        }
    }

    /**
     * The three colour getters pick a fixed pair of colours by whether ThemeResolver reports dark
     * mode, so log text stays readable on either background.
     */
    val primaryTextColor: Int
        get() {
            ServiceLocator.getInstance()
            return if (ThemeResolver.isDarkMode(this)) Color.WHITE else Color.BLACK
        }

    val secondaryTextColor: Int
        get() {
            ServiceLocator.getInstance()
            return if (ThemeResolver.isDarkMode(this)) Color.DKGRAY else Color.LTGRAY
        }

    val accentColor: Int
        get() {
            ServiceLocator.getInstance()
            return if (ThemeResolver.isDarkMode(this)) Color.YELLOW else Color.BLUE
        }

    /**
     * Requires titleView, resultContainer, infoTokenView and account to be non-null, otherwise !!
     * throws. It resets the result area, fetches the push token asynchronously and writes it into
     * infoTokenView when it arrives.
     */
    fun refreshTestState() {
        titleView!!.text = "test page account:${account!!.displayName}"
        resultContainer!!.removeAllViews()
        infoTokenView!!.text = ""
        RxHelper.subscribeSingle(
            PushRegistrar.INSTANCE_LAZY.value.getToken(true),
            ConsumerAdapter(6) { infoTokenView!!.setText(it.toString()) },
            MultiTypeHandler(9)
        )
        // The lock is acquired with a 600000 ms timeout (ten minutes), so it lapses by itself even
        // if onDestroy never releases it.
        wakeLock =
            (getSystemService(POWER_SERVICE) as PowerManager).newWakeLock(26, "mailapp:111")
        wakeLock!!.acquire(600000L)
    }

    /**
     * Dispatches on the clicked view's id; ids not listed here do nothing.
     */
    override fun onClick(v: View) {
        if (v.id == R.id.prev_icon) {
            finish()
        } else if (v.id == R.id.aliveService) {
            MailHelper.makeToast("3초뒤 testOneShotAutoLogin 호출").show()
            // Both this branch and sync_all post their work with a 3000 ms delay on the main
            // handler, matching the toast text shown just before.
            AppExecutor.postToMainHandlerDelayed(TaskRunnable(5), 3000L)
        } else if (v.id == R.id.sync_all) {
            MailHelper.makeToast("3초 뒤 동기화 시작").show()
            AppExecutor.postToMainHandlerDelayed(IntervalSyncTask(this, 0), 3000L)
        } else if (v.id == R.id.unregisterToken) {
            MailHelper.makeToast("removeToken 호출").show()
            PushRegistrar.INSTANCE_LAZY.value.removeToken("from test_activity")
        } else if (v.id == R.id.interval_check) {
            // Clears earlier output first, so the IntervalSyncTask run on the common pool writes
            // into an empty result area under a loading dialog.
            resultContainer!!.removeAllViews()
            infoTokenView!!.text = ""
            LoadingDialog.show(this)
            ThreadPools.commonPool.execute(IntervalSyncTask(this, 1))
        } else if (v.id == R.id.checkAppInfo) {
            resultContainer!!.removeAllViews()
            infoTokenView!!.text = ""
            // Each preference key is read with an empty-string default, so a missing value prints
            // as the bare label.
            val info = "PROVIDER_LAST_MODIFIED:" + PreferenceUtils.getString(
                MailUtils.getAppContext(),
                "providerLastModified",
                ""
            )
            appendLog(1, primaryTextColor, info)
            val icon = "FAVICON_LAST_MODIFIED:" + PreferenceUtils.getString(
                MailUtils.getAppContext(),
                "faviconLastModified_v4",
                ""
            )
            appendLog(1, primaryTextColor, icon)

            val updateInfo = "APPINFO_LAST_MODIFIED:" + PreferenceUtils.getString(
                MailUtils.getAppContext(),
                "appInfoLastModified",
                ""
            )
            appendLog(1, primaryTextColor, updateInfo)

            appendLog(1, primaryTextColor, "=============appinfo============")
            val appInfo = AppInfo.appInfo
            // The whole AppInfo object is serialised with pretty printing and logged as one block.
            val gsonBuilder = com.google.gson.GsonBuilder()
            gsonBuilder.setPrettyPrinting()
            val json = gsonBuilder.create().toJson(appInfo)
            appendLog(100, primaryTextColor, json)
        } else if (v.id == R.id.crashBtn) {
            MailHelper.makeToast("UpdateManager.update 호출").show()
            // A plain click only requests update info; the long click on the same button is what
            // throws.
            UpdateManager.requestUpdateInfo2(this, false, NoOpCallback)
        } else if (v.id == R.id.notifyNotice) {
            MailHelper.makeToast("노티 공지 호출").show()
            // Builds a sample notice with fixed text, links and icon, and shows it immediately as
            // a notification.
            val info = NoticeNotificationInfo().apply {
                title = "공지사항, 망고앱 개인정보 개정 안내 테스트"
                body =
                    "2019년 5월 중순부터 Android OS 4.4 지원 종료한다. \n 그러니까 후딱후딱 지우세요 \n 단말은 최신버전으로 까셔야함 \n 안그러면 힘들지롱"
                ticker = "공지사항, 망고앱 개인정보 개정 안내 테스트"
                url = "https://store.example/home"
                icon =
                    "https://cdn.example/thumb/icon.jpg"
            }
            AppUtils.showNoticeNotification(info, null, 0)
        } else if (v.id == R.id.listingWorkmanager) {
            resultContainer!!.removeAllViews()
            infoTokenView!!.text = ""

            // One query per state, because each query is built from a single-state list.
            val spec = WorkQuery.Builder.fromStates(Collections.singletonList(WorkInfo.State.ENQUEUED)).build()
            val specCancelled = WorkQuery.Builder.fromStates(Collections.singletonList(WorkInfo.State.CANCELLED)).build()
            val specRunning = WorkQuery.Builder.fromStates(Collections.singletonList(WorkInfo.State.RUNNING)).build()

            try {
                // Each get() blocks the calling thread until WorkManager returns that state's
                // list.
                val list =
                    WorkManager.getInstance(this).getWorkInfos(spec).get() as List<WorkInfo>
                val listCancelled =
                    WorkManager.getInstance(this).getWorkInfos(specCancelled)
                        .get() as List<WorkInfo>
                val listRunning =
                    WorkManager.getInstance(this).getWorkInfos(specRunning).get() as List<WorkInfo>
                appendLog(1, primaryTextColor, "ENQUEUED -----------------------")
                // Enqueued entries colour their tag text with accentColor; running and cancelled
                // entries below are logged uncoloured.
                for (workInfo in list) {
                    val tag = MediaContentHelper.filterAndJoinTags(workInfo.tags)
                    val span =
                        SpannableString("tag=" + tag + " \n" + "id=" + workInfo.id + "\n")
                    span.setSpan(
                        ForegroundColorSpan(accentColor),
                        span.toString().indexOf(tag),
                        span.toString().indexOf(tag) + tag.length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    val textColor = primaryTextColor
                    AppExecutor.runOnMainThread(
                        LogSpannableRunnable(this, span, 2, textColor)
                    )
                }
                appendLog(1, primaryTextColor, "Running------------------------")
                for (workInfo in listRunning) {
                    val info =
                        "tag=" + MediaContentHelper.filterAndJoinTags(workInfo.tags) + " \n" + "id=" + workInfo.id + "\n"
                    appendLog(2, primaryTextColor, info)
                }
                appendLog(1, primaryTextColor, "CANCELED------------------------")
                for (workInfo in listCancelled) {
                    val info =
                        "tag=" + MediaContentHelper.filterAndJoinTags(workInfo.tags) + " \n" + "id=" + workInfo.id + "\n"
                    appendLog(2, primaryTextColor, info)
                }
            } catch (e: ExecutionException) {
                e.printStackTrace()
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
        } else if (v.id == R.id.launchLoginWebview) {
            MailHelper.makeToast("카카오 계정일때 웹뷰 호출").show()
            // With no account selected, nothing happens after the toast.
            account?.run {
                if (isKakao) {
                    // Throws if the account has no OAuth token or it cannot be turned into JSON.
                    val accessToken = toJsonOrNull(oAuthToken!!)!!
                    val emptyListener = ActivityResultListener(this@TestActivity, false)
                    val login = Intent(applicationContext, CreateKakaoMailActivity::class.java).also {
                        it.putExtra("access_token", accessToken)
                        it.putExtra("javascript", true)
                    }
                    // The result listener is built with false and passed to launchForResult, which
                    // starts the Kakao mail activity.
                    launchForResult(login, emptyListener)
                } else if (isDaum) {
                    // For Daum accounts a single-choice dialog lists six addresses, with the first
                    // preselected. UrlOpenFunction receives the same list that the adapter
                    // displays.
                    val urlsToOpen = arrayListOf(
                        "https://portal-mobile.example",
                        "https://messenger-inbox.example",
                        "https://beta-portal-mobile.example",
                        "https://beta-messenger-inbox.example",
                        "https://beta1-portal-mobile.example",
                        "https://beta1-messenger-inbox.example"
                    )
                    val onClickListener = UrlOpenFunction(this@TestActivity, urlsToOpen)
                    val builder = CustomDialogBuilder(this@TestActivity)
                    builder.title = "주소 선택"
                    val listAdapter = SingleChoiceAdapter(this@TestActivity, urlsToOpen)
                    listAdapter.selectedPosition = 0
                    builder.setList(listAdapter, ResultClickListener(2, onClickListener))
                    val listDialog = builder.createLongListDialog()
                    listDialog.show()
                }
            }
        } else if (v.id == R.id.refreshAccount) {
            // Picks the first account whose incoming server is Daum Cinnamon; if none matches, the
            // click does nothing.
            val accounts = MailUtils.getAccountManager().getAccounts()
            var account: Account? = null
            for (candidate in accounts) {
                if (candidate.isIncomingDaumCinnamon) {
                    account = candidate
                    break
                }
            }
            if (account != null) {
                ThreadPools.commonPool
                    .execute(DispatchRunnable(15, this@TestActivity, account))
            }
        }
    }

    /**
     * Only some buttons get long-click handlers: prev_icon, checkAppInfo, listingWorkmanager and
     * launchLoginWebview respond to short clicks only.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_test)
        titleView = findViewById(R.id.title)
        resultContainer = findViewById(R.id.result_group_layer)
        infoTokenView = findViewById(R.id.info_token)
        findViewById<View>(R.id.prev_icon).setOnClickListener(this)
        findViewById<View>(R.id.sync_all).setOnClickListener(this)
        findViewById<View>(R.id.aliveService).setOnClickListener(this)
        findViewById<View>(R.id.unregisterToken).setOnClickListener(this)
        findViewById<View>(R.id.interval_check).setOnClickListener(this)
        findViewById<View>(R.id.crashBtn).setOnClickListener(this)
        findViewById<View>(R.id.checkAppInfo).setOnClickListener(this)
        findViewById<View>(R.id.listingWorkmanager).setOnClickListener(this)
        findViewById<View>(R.id.notifyNotice).setOnClickListener(this)
        findViewById<View>(R.id.launchLoginWebview).setOnClickListener(this)
        findViewById<View>(R.id.refreshAccount).setOnClickListener(this)
        findViewById<View>(R.id.aliveService).setOnLongClickListener(this)
        findViewById<View>(R.id.sync_all).setOnLongClickListener(this)
        findViewById<View>(R.id.crashBtn).setOnLongClickListener(this)
        findViewById<View>(R.id.refreshAccount).setOnLongClickListener(this)
        findViewById<View>(R.id.unregisterToken).setOnLongClickListener(this)
        findViewById<View>(R.id.interval_check).setOnLongClickListener(this)
        findViewById<View>(R.id.notifyNotice).setOnLongClickListener(this)
        // The adapter filters accounts through SettingLambda(3), and its count decides whether the
        // screen can be used at all.
        val adapter = AccountListAdapter(this) { SettingLambda(3).invoke(it) as Boolean }
        // With zero accounts the activity toasts, finishes and returns before any dialog is built.
        if (adapter.count == 0) {
            MailHelper.makeToast("계정이 없습니다").show()
            finish()
            return
        }
        val builder = CustomDialogBuilder(this)
        builder.title = "계정선택"
        builder.setLeftButtonText(R.string.cancel)
        // DialogClickListener gets the activity and the adapter, so a chosen row can be mapped
        // back to an account.
        builder.setList(adapter, DialogClickListener(14, this, adapter))
        val dialog = builder.createAndShowSelectAccountDialog()
        // Kept in currentDialog from the base activity so the open dialog can be tracked.
        currentDialog = dialog
        dialog.show()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Checks isHeld first because the lock may already have timed out on its own or may never
        // have been created.
        if (wakeLock != null && wakeLock!!.isHeld) wakeLock!!.release()
    }

    /**
     * Returns true for the handled long clicks. prev_icon finishes but still falls through to
     * return false, as do unhandled ids.
     */
    override fun onLongClick(v: View): Boolean {
        if (v.id == R.id.prev_icon) {
            finish()
        } else if (v.id == R.id.aliveService) {
            MailHelper.makeToast("testOneShotAppAlive 호출").show()
            AppExecutor.postToMainHandlerDelayed(TaskRunnable(6), 100L)
            return true
        } else if (v.id == R.id.sync_all) {
            AppExecutor.postToMainHandlerDelayed(IntervalSyncTask(this, 2), 3000L)
            return true
        } else if (v.id == R.id.crashBtn) {
            // Throws on purpose to produce a crash report whose message carries the current local
            // time to the millisecond.
            throw RuntimeException(
                "test-crash-report date:" + LocalDateTime.now().format(
                    DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS")
                )
            )
        } else if (v.id == R.id.refreshAccount) {
            MailHelper.makeToast("토큰갱신 취소").show()
            val refreshManager = LoginInterface
            // The LoginInterface object is posted to the main handler wrapped in ActionRunnable.
            AppExecutor.postToMainHandler(ActionRunnable(refreshManager, 13))
            return true
        } else if (v.id == R.id.unregisterToken) {
            MailHelper.makeToast("device ID 재생성").show()
            // Forces a new device id: the old id is kept as pending, the stored value is removed
            // from device_id.xml and the in-memory field is cleared. Push registration is then
            // redone for every account.
            val syncStateStore = DeviceIdManager.LAZY_INSTANCE.value as DeviceIdManager
            syncStateStore.pendingDeviceId = syncStateStore.getDeviceId()
            syncStateStore.context.getSharedPreferences("device_id.xml", Context.MODE_PRIVATE).edit()
                .remove("device_id").apply()
            syncStateStore.deviceId = null
            MailUtils.subscribeCompletableWithLog(PushRegistrar.INSTANCE_LAZY.value.register(MailUtils.getAccountManager().getAccounts()), "when force updated (test)")
            return true
        } else if (v.id == R.id.interval_check) {
            resultContainer!!.removeAllViews()
            infoTokenView!!.text = ""
            LoadingDialog.show(this)
            ThreadPools.commonPool.execute(IntervalSyncTask(this, 3))
            return true
        } else if (v.id == R.id.notifyNotice) {
            // A sample maintenance notice with fixed Korean and English period and duration
            // strings.
            val info = MaintenanceNoticeInfo(
                 0,
                "오늘부터",
                "장애가 끝날때가 언젠지는 모릅니다.",
                LocaledString("04.12(수) 14:00~04.13(목) 15:30", "04.12(Wed) 14:00~04.13(Thu) 15:30"),
                LocaledString("1일 1시간 30분 예상", "1 days 1 hours 30 minutes"),
                "ccccc",
                "https://news.example/article/0001"
            )

            val currentAccount = account
            // Without a selected account the dialog is shown at once for a sample address.
            if (currentAccount == null) {
                showMaintenanceNoticeDialog(
                    this,
                    "sampleusertest@inbox.example",
                    info,
                    NullResultFunction(0)
                )
            } else {
                // With an account, the notice check runs on the io scheduler. On success the
                // dialog shows the locally built info, not the fetched value; on failure the error
                // is only logged.
                io.reactivex.Single.fromCallable<net.daum.android.mail.command.cinnamon.model.notice.MaintenanceNoticeInfo> { net.daum.android.mail.command.cinnamon.api.CinnamonAPI.Data.checkMaintenanceNotice(currentAccount, "sampleuser") }
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(
                    ConsumerAdapter(18) {
                        showMaintenanceNoticeDialog(this@TestActivity, currentAccount.email, info, NullResultFunction(0))
                    },
                    io.reactivex.functions.Consumer<Throwable> { Log.e("TestActivity", "checkMaintenanceNotice", it) })
            }
            return true
        }
        return false
    }

    override fun onResume() {
        super.onResume()
        // The theme is refreshed on every resume, so colour getters and views follow a mode change
        // made while the screen was paused.
        ServiceLocator.getInstance().refreshTheme(this)
    }

    companion object {
        const val DEFAULT_INDEX = 0


        @JvmStatic
        fun maskAddress(addr: String?): String {
            if (addr == null) return ""
            val domainIndex = addr.indexOf("@")

            // Without '@' the whole string is masked with a cap of 10 instead of 5. "abcdefghij"
            // has len 10 and limit 5, giving "abcdef****".
            if (domainIndex == -1) {
                val len = addr.length
                val sb = StringBuilder()
                for (i in 0 until len) {
                    sb.append(if (i <= min(len / 2, 10)) addr[i] else "*")
                }
                return sb.toString()
            }

            val domain = addr.substring(domainIndex)
            val local = addr.substring(0, domainIndex)
            val len = local.length
            val sb = StringBuilder()
            for (i in 0 until len) {
                sb.append(if (i <= min(len / 2, 5)) local[i] else "*")
            }

            return sb.toString() + domain
        }

        @JvmStatic
        fun formatDuration(msDuration: Long): String {
            val seconds = msDuration / 1000
            val minutes = seconds / 60
            if (minutes > 60) {
                val hours = minutes / 60
                val remainingMinutes = minutes % 60
                return CommonUtils.concat(StringBuilder().append(hours).append("h "), remainingMinutes, "m")
            }
            if (seconds > 60) {
                return "${minutes}m"
            }
            return "${seconds}s"
        }

        /*
         * Reads the month-day and hour:minute:second from the third and fourth
         * space-separated fields; a December date seen in January counts as last year.
         */
        @JvmStatic
        fun parseTimeMillis(time: String?): Long {
            // A null time throws at !!. Fewer than four space-separated fields, or non-numeric
            // pieces, throw while indexing or parsing.
            val parts = time!!.split(" ")
            val dates = parts[2].split("-")
            val hours = parts[3].split(":")
            val calendar = Calendar.getInstance()
            val year = Calendar.getInstance()[Calendar.YEAR]
            // Calendar months are zero-based, so 0 is January and each month field is decremented
            // before it is set. For example "12-31" read in January sets December 31 of last year,
            // while "01-05" stays in the current year.
            if (Calendar.getInstance()[Calendar.MONTH] == 0) {
                if (dates[0].toInt() == 12) {
                    calendar[year - 1, dates[0].toInt() - 1, dates[1].toInt(), hours[0].toInt(), hours[1].toInt()] =
                        hours[2].toInt()
                } else {
                    calendar[year, dates[0].toInt() - 1, dates[1].toInt(), hours[0].toInt(), hours[1].toInt()] =
                        hours[2].toInt()
                }
            } else {
                calendar[year, dates[0].toInt() - 1, dates[1].toInt(), hours[0].toInt(), hours[1].toInt()] =
                    hours[2].toInt()
            }
            return calendar.timeInMillis
        }

        @JvmStatic
        fun parseSyncTime(date: String?, time: String?): SyncTime {
            val splitParts = time!!.split(" ")
            val dateParts = splitParts[2].split("-")
            val timeParts = splitParts[3].split(":")
            // A null date throws here; only the text before the first space is kept.
            val validDate = date!!.split(" ")[0]
            val calendar = Calendar.getInstance()
            val year = Calendar.getInstance()[Calendar.YEAR]
            if (Calendar.getInstance()[Calendar.MONTH] == 0) {
                if (dateParts[0].toInt() == 12) {
                    calendar[year - 1, dateParts[0].toInt() - 1, dateParts[1].toInt(), timeParts[0].toInt(), timeParts[1].toInt()] =
                        timeParts[2].toInt()
                } else {
                    calendar[year, dateParts[0].toInt() - 1, dateParts[1].toInt(), timeParts[0].toInt(), timeParts[1].toInt()] =
                        timeParts[2].toInt()
                }
            } else {
                calendar[year, dateParts[0].toInt() - 1, dateParts[1].toInt(), timeParts[0].toInt(), timeParts[1].toInt()] =
                    timeParts[2].toInt()
            }
            var weekDay = ""
            // A weekday part is taken only when time has more than four dash-separated pieces,
            // that is, at least four dashes.
            if (time.split("-") != null && time.split("-").dropLastWhile { it.isEmpty() }.size > 4) {
                // Keeps the last five dash/space separated tokens
                val tokens = time.split(Regex("[-|\\s]")).dropLastWhile { it.isEmpty() }
                // Clamped to 0 so that fewer than five tokens keeps them all.
                val start = (tokens.size - 5).let { if (it < 0) 0 else it }
                val length = tokens.size
                val lastTokens: Array<String>? = try {
                    val end = if (length > tokens.size) tokens.size else length
                    tokens.toMutableList().subList(start, end).toTypedArray()
                } catch (e: Throwable) {
                    if (e is NotModifiedException) {
                        Logger2.printLog(Log.ERROR, "extension", "tryOrNull ${e.localizedMessage}")
                    } else {
                        Logger2.error("extension", "tryOrNull", e)
                    }
                    null
                }
                // If the token slice could not be taken, the weekday part is the empty join.
                weekDay = TextUtils.join("-", lastTokens ?: arrayOf<String>())
            }
            Log.i(
                "TestActivity",
                "$validDate $weekDay sync time = ${splitParts[2]} ${splitParts[3]} [${calendar.time}]"
            )
            // The label passes validDate, a space and weekDay to CommonUtils.concatThree. It is
            // paired with the parsed instant in milliseconds.
            return SyncTime(CommonUtils.concatThree(validDate, " ", weekDay), calendar.timeInMillis)
        }
    }
}
