/*
 * Sets up the process when Android creates it, and splits the work by process. The main process
 * applies the dark theme before super.onCreate, then queues a delayed one-time worker, rebuilds
 * the migration step list and initializes the Tiara client once. After that it starts device-ID,
 * badge, notification and shortcut setup and registers a background observer. Other processes only
 * initialize login. A Firebase performance trace covers the whole method, and the companion's
 * static fields hold the running instance and flags that other classes read.
 */
package net.daum.android.mail

import analytics.Analytics
import android.app.usage.UsageStatsManager
import android.content.pm.PackageManager
import android.os.BaseBundle
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.text.TextUtils
import android.util.Log
import android.widget.Toast
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import app.device2.DeviceConstants
import app.device2.DeviceIdUpdater
import app.dispatch3.ListenerRegistry
import app.executor.ThreadPools
import app.folder.AppUtils
import app.folder.BadgeUtils
import app.folder.AppExecutor
import app.migration.AttachmentCountMigration
import app.migration.MigrationRegistry
import app.migration.MigrationStep
import app.misc.AppBackgroundObserver
import app.paging.ActionLambda
import app.result.TiaraAnalytics
import app.result.AdIdFetcher
import app.settings.ThemeResolver
import app.ui.Logger2
import app.update.DeviceIdManager
import app.update.EnvManager
import app.update.updateDynamicShortcuts
import app.view.animation.getStandbyBucketName
import base.BaseApplication
import com.google.firebase.perf.metrics.Trace
import com.kakao.tiara.data.Install
import coroutines.AppExtensions
import crash.CrashHandler
import login.LoginInterface
import net.daum.android.mail.background.work.LazyInitWorker
import notification.NotificationChannelSetup
import io.reactivex.schedulers.Schedulers
import tracking.TiaraClient
import tracking.TiaraHolder
import tracking.TiaraIds
import tracking.TiaraLifecycleCallbacks
import tracking.TiaraSessionTracker
import tracking.TiaraSettings
import tracking.TiaraUtils
import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope

class MailApplication : BaseApplication() {
    /**
     * Holds process-wide flags and handles that other classes read.
     */
    var wasCreated = false

    var isMainProcess = false
    @JvmField
    val mainHandler = Handler(Looper.getMainLooper())

    override fun onCreate() {
        Analytics.tracker()

        // Stopped as the last step of onCreate, so the trace covers both the main and the
        // other-process paths.
        val trace = Trace.create("application start")
        trace.start()
        // The main process runs under the package name itself. A process declared with its own
        // name reports a different name and takes the Remote branch.
        isMainProcess = packageName == AppUtils.getCurrentProcessName(this)
        Logger2.printLog(Log.VERBOSE, TAG, "LifeCycle [MailApplication] onCreate start isMainProcess(" + isMainProcess + " processName=" + AppUtils.getCurrentProcessName(this))
        // Set before super.onCreate and every other step, so code they run can already call
        // getInstance.
        instance = WeakReference(this)

        if(isMainProcess) {
            // Done before super.onCreate so the theme is in place first. Only theme mode 2
            // switches to AppThemeDark.
            ThemeResolver.applyDefaultNightMode()
            if(ThemeResolver.getThemeMode(this) == 2) {
                setTheme(R.style.AppThemeDark)
            }
        }

        super.onCreate()

        if (isMainProcess) {
            Logger2.printLog(Log.INFO, TAG, " MailApplication (Main) start")
            val workManager = WorkManager.getInstance(this)
            val pair = "key_work_type" to "key_work_type_onetime"
            val dataBuilder = Data.Builder()
            dataBuilder.putString(pair.first, pair.second)
            val workData = dataBuilder.build()
            val worker = OneTimeWorkRequest.Builder(LazyInitWorker::class.java).setInputData(workData)
            // 2 seconds is 2000 ms, far below Long.MAX_VALUE minus the current time, so the
            // builder's overflow check does not throw for this delay.
            worker.setInitialDelay(2L, TimeUnit.SECONDS)
            // With KEEP, a request is dropped while work named onetime_lazy_init is still queued
            // or running, so repeated starts never stack a second run.
            workManager.enqueueUniqueWork("onetime_lazy_init", ExistingWorkPolicy.KEEP, worker.build())

            // Clearing first makes the shared list hold exactly these four steps in this order,
            // whatever it held before.
            val registry = MigrationRegistry.sharedState
            (registry.steps as MutableList<Any>).clear()
            (registry.steps as MutableList<Any>).add(MigrationStep(0))
            (registry.steps as MutableList<Any>).add(MigrationStep())
            (registry.steps as MutableList<Any>).add(MigrationStep(2))
            (registry.steps as MutableList<Any>).add(AttachmentCountMigration())

            Logger2.printLog(Log.VERBOSE, "BuildTypeInit", "init(Release)")
            // Runs on the main thread 500 ms after this point, once the rest of onCreate has
            // finished.
            AppExecutor.runMainDelayed(500L) { ActionLambda(this, 4).invoke() }

            val tiara = TiaraAnalytics.shared.value
            // Name and cookie domains are copied from a freshly built TiaraSettings, so the client
            // gets the default values.
            val settingsBuilder = TiaraSettings()
            val settings = TiaraSettings()
            settings.name = settingsBuilder.name
            settings.cookieDomains = settingsBuilder.cookieDomains
            val client = TiaraHolder.instance
            // The guard makes the whole block below run at most once per client, including the
            // lifecycle-callback registration.
            if (client.initialized) {
                Log.w("m", "already initialized.")
            } else {
                client.initialized = true
                client.context = this
                // tuid, uuid and install_date are generated only when the stored preference is
                // empty. Later starts read back the same values.
                var tuid = TiaraClient.readPreference(this, "tuid")
                if (TextUtils.isEmpty(tuid)) {
                    tuid = TiaraUtils.generateId(true)
                    TiaraClient.writePreference(client.context, "tuid", tuid)
                }
                val info = client.info
                info.tuid = tuid
                var uuid = TiaraClient.readPreference(client.context, "uuid")
                if (TextUtils.isEmpty(uuid)) {
                    uuid = TiaraUtils.generateId(false)
                    TiaraClient.writePreference(client.context, "uuid", uuid)
                }
                info.uuid = uuid
                var installDate = TiaraClient.readPreference(client.context, "install_date")
                if (TextUtils.isEmpty(installDate)) {
                    // Locale.US keeps the digits ASCII whatever the device locale is.
                    installDate = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Calendar.getInstance().time)
                    TiaraClient.writePreference(client.context, "install_date", installDate)
                }
                info.installDate = installDate
                // Install-referrer values are passed through as stored. Any that were never saved
                // go into the builder unchanged.
                val referrer = TiaraClient.readPreference(client.context, "install_referrer")
                val campaign = TiaraClient.readPreference(client.context, "install_campaign")
                val medium = TiaraClient.readPreference(client.context, "install_medium")
                val source = TiaraClient.readPreference(client.context, "install_source")
                val term = TiaraClient.readPreference(client.context, "install_term")
                val content = TiaraClient.readPreference(client.context, "install_content")
                val referrerClickTime = TiaraClient.readPreference(client.context, "install_referrer_click_time")
                val installBeginTime = TiaraClient.readPreference(client.context, "install_begin_time")
                val firstLaunchTime = TiaraClient.readPreference(client.context, "install_first_launch_time")
                info.install = Install.Builder().referrer(referrer).campaign(campaign).medium(medium).source(source)
                    .term(term).content(content).referrerClickTime(referrerClickTime)
                    .installBeginTime(installBeginTime).firstLaunchTime(firstLaunchTime).build()
                info.testMode = false
                // Stated in seconds here, and in milliseconds for the session below: 300 s × 1000
                // = 300000.
                info.sessionTimeout = 300
                info.cookieEnabled = false
                info.enabled = true
                info.name = settings.name
                try {
                    val packageManager = packageManager
                    // Without GET_META_DATA the metaData bundle is not
                    // filled in.
                    info.appVersion = packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA).versionName
                    val metaData: BaseBundle? = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA).metaData
                    if (metaData != null) {
                        // Falls back to production when the manifest meta-data has no
                        // TIARA_DEPLOYMENT entry.
                        info.deployment = metaData.getString("TIARA_DEPLOYMENT", "production")
                    }
                } catch (e: PackageManager.NameNotFoundException) {
                    // If the package lookup fails, appVersion and deployment stay unset, and setup
                    // goes on.
                    e.printStackTrace()
                }
                // With 1 core thread and a queue of 100, a second thread starts only once 100
                // tasks are waiting; work beyond that is dropped.
                client.executor = ThreadPoolExecutor(1, 2, 0L, TimeUnit.MILLISECONDS, LinkedBlockingQueue(100),
                    ThreadPoolExecutor.DiscardPolicy())
                val session = TiaraSessionTracker()
                // Unlike tuid and uuid, these three session ids are generated fresh on each start
                // and are not stored.
                session.ids = TiaraIds(TiaraUtils.generateId(true), TiaraUtils.generateId(false), TiaraUtils.generateId(false))
                session.client = client
                session.timeoutMillis = 300000
                // elapsedRealtime keeps counting through deep sleep and does not jump with
                // wall-clock changes, so the session start is measured on a steady clock.
                session.startTime = SystemClock.elapsedRealtime()
                session.ended = false
                client.session = session
                if (info.cookieEnabled) {
                    val domains = settings.cookieDomains
                    if (domains != null && domains.size >= 1) {
                        val prefixedDomains = arrayOfNulls<String>(domains.size)
                        for (index in domains.indices) {
                            // Each configured domain d becomes tiara. + d. The prefixed list and
                            // the raw list are then stored side by side.
                            prefixedDomains[index] = "tiara." + domains[index]
                        }
                        TiaraUtils.cookieDomains = prefixedDomains
                        TiaraUtils.domains = domains
                    }
                    TiaraUtils.setCookie("TUID", tuid, 1, 10, TiaraUtils.cookieDomains)
                    TiaraUtils.setCookie("_UUID", uuid, 1, 10, TiaraUtils.cookieDomains)
                    val currentSession = client.session
                    // The session ids are read while holding the session object's monitor.
                    val ids = synchronized(currentSession) {
                        currentSession.ids
                    }
                    TiaraUtils.setCookie("TSID", ids.tsid, 10, 12, TiaraUtils.cookieDomains)
                    TiaraUtils.setCookie("_SUID", ids.suid, 10, 12, TiaraUtils.cookieDomains)
                    TiaraUtils.setCookie("_ISUID", ids.isuid, 10, 12, TiaraUtils.cookieDomains)
                }
                // Registered only in the first-time branch, so a client is never given its
                // callbacks twice.
                registerActivityLifecycleCallbacks(TiaraLifecycleCallbacks(client))
            }
            // TiaraAnalytics is marked initialized even when the client was set up before.
            tiara.initialized = true
            // The flag is written by StartActivity.onCreate from the debug_force_log preference.
            if (debugForceLog) {
                TiaraUtils.debugLogEnabled = true
                TiaraUtils.log(Log.INFO, "r", "Tiara internal debugging log is enabled.")
            }
            // Runs on a newly started thread, so onCreate does not wait for it.
            thread(start = true, block = AdIdFetcher(tiara))

            val appContext = applicationContext
            // App standby buckets exist from API 28 (P). The toast appears only when the hidden
            // setting is on or forced logging is set.
            if ((EnvManager.getInstance().isHiddenShowOriginalMessage() || debugForceLog) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // The safe cast gives null instead of throwing if the service is not a
                // UsageStatsManager.
                val manager = appContext.getSystemService("usagestats") as? UsageStatsManager
                if (manager != null) {
                    val bucket = manager.getStandbyBucketName()
                    if (bucket != null) {
                        Toast.makeText(appContext, "Bucket: " + bucket, Toast.LENGTH_LONG).show()
                        Logger2.printLog(Log.INFO, TAG, "AppBucket=" + bucket)
                    }
                }
            }

            // Login is initialized in both branches. It is the only setup the other processes get.
            LoginInterface.initialize(this)

            try {
                // Loading this class may fail; the failure is only logged.
                DeviceConstants.value
            } catch (th: Throwable) {
                Logger2.error("extension", "tryIgnore", th)
            }

            val deviceIdSource = (DeviceIdManager.LAZY_INSTANCE.value as DeviceIdManager).createDeviceIdObservable()
            // The ID is fetched on the io scheduler, and its value is passed to DeviceIdUpdater on
            // success.
            val setupDeviceId = deviceIdSource.subscribeOn(Schedulers.io()).doOnSuccess { deviceId: Any? -> DeviceIdUpdater(deviceId as String) }
            AppExtensions.subscribeIgnoring(setupDeviceId, "setupDeviceIdAtTiara")
            // Installed after the steps above, so exceptions thrown earlier in onCreate do not go
            // through CrashHandler.
            Thread.setDefaultUncaughtExceptionHandler(CrashHandler())

            // The launcher badge count is updated off the main thread, so it does not hold up the start.
            ThreadPools.commonPool.execute { BadgeUtils.updateBadge(this) }

            NotificationChannelSetup.initialize()
            updateDynamicShortcuts(this)

            // A new observer is built each time. contains compares using equals before the
            // observer is added to the shared list.
            val observer = AppBackgroundObserver(this)
            val mutableList = ListenerRegistry.listeners
            if (!mutableList.contains(observer)) {
                mutableList.add(observer)
            }
        } else {
            Logger2.printLog(Log.INFO, TAG, " MailApplication (Remote) start")

            LoginInterface.initialize(this)
        }
        Logger2.printLog(Log.VERBOSE, TAG, "LifeCycle [MailApplication] onCreate end")
        // Closes the trace started at the top of the method, for both process branches.
        trace.stop()
    }

    companion object {
        private const val TAG = "MailApplication"

        @JvmField
        var isInitialized = false
        @JvmField
        var debugForceLog = false
        /**
         * getInstance's !! throws NullPointerException while this still holds null, or if the
         * reference has been cleared.
         */
        @JvmField
        var instance = WeakReference<MailApplication?>(null)

        /** The running application; set at the start of onCreate, so not to be read before. */
        @JvmStatic
        fun getInstance(): MailApplication = instance.get()!!

        // Not @JvmStatic: a static getString(int) would clash with the inherited Context.getString.
        fun getString(resId: Int): String = getInstance().getString(resId)

        /**
         * With no Job in its context, the scope cannot be cancelled as a whole. Launches that name
         * no dispatcher run on Dispatchers.Default.
         */
        val appScope = CoroutineScope(EmptyCoroutineContext)

        /**
         * A LinkedHashMap, so iteration follows insertion order.
         */
        val pendingTasks = LinkedHashMap<Any?, Any?>()
    }
}
