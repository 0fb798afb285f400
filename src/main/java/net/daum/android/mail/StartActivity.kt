/*
 * Acts as the entry screen that decides how the app starts, then hands off to navigation. From
 * Android 12 (API 31, S) the system splash is installed and kept on screen through a condition.
 * Below that, the activity shows its own layout and may launch SplashActivity. Config loading
 * starts at once. On the splash path, a two-count latch joins the config callback and the splash
 * result before a pool task runs the startup step. Otherwise, the config callback dispatches that
 * step itself. callNavigate ends the flow: it routes the intent, falls back to home, sets
 * finishOnStop so the activity finishes once hidden, and stops the start_app trace started in
 * onCreate.
 */
package net.daum.android.mail

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import app.base.BaseAppCompatActivity
import app.dispatch3.LaunchType
import app.dispatch3.NavigatorParser
import app.executor.ThreadPools
import app.folder.AppUtils
import app.folder.MultiCallback
import app.misc.AlwaysEnabledGate
import app.misc.NavigationHandler
import app.misc.StartupStep
import app.migration.MigrationRegistry
import app.preference.PreferenceUtils
import app.sidemenu.MultiActionLambda
import app.startup.AppStartHelper
import app.sticker.StickerManager
import app.ui.Logger2
import app.ui.compose.DispatchingAction
import app.update.EnvManager
import app.update.PerfTrace
import session.SessionState
import com.google.firebase.perf.metrics.Trace
import kotlin.jvm.internal.Ref
import splash.SplashScreenCompat
import net.daum.android.mail.command.cinnamon.model.appInfo.AppInfo
import net.daum.android.mail.starting.SplashActivity
import task.dispatch.DispatchRunnable
import java.util.concurrent.CountDownLatch

class StartActivity : BaseAppCompatActivity() {
    /**
     * Set when the activity is restored or gets a new intent. Either way the splash is not shown
     * again.
     */
    var savedStateRestored = false
    var finishOnStop = false
    var splashCompat: SplashScreenCompat? = null

    lateinit var trace: Trace
    lateinit var appIconBackgroundLayer: View

    /**
     * Lays content out behind hidden system bars, with the navigation bar hidden and immersive
     * mode on.
     */
    override val fullscreenUiFlags: Int
        get() = View.SYSTEM_UI_FLAG_IMMERSIVE or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION

    /**
     * R.anim.none for both, so the screen changes without a visible transition.
     */
    override val transitionAnimations: IntArray
        get() = intArrayOf(R.anim.none, R.anim.none)

    /**
     * splashCompat stays null below API 31, and onCreate checks it before use.
     */
    override fun applyFontTheme() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            Logger2.printLog(Log.DEBUG, "BaseAppCompatActivity", "[Start] splash installSplash")
            this.splashCompat = SplashScreenCompat(this).also { it.splashScreen.install() }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        trace = PerfTrace.createTrace("start_app")
        trace.start()

        val application = EnvManager.getInstance().application
        // Read from the default preference file. Without an application in EnvManager, the current
        // flag value is kept.
        MailApplication.debugForceLog = if (application != null) {
            PreferenceUtils.getBoolean(application, "default", "debug_force_log", false)
        } else {
            MailApplication.debugForceLog
        }

        super.onCreate(savedInstanceState)

        if (savedInstanceState != null) {
            Logger2.printLog(Log.DEBUG, "BaseAppCompatActivity", " [onCreate] savedInstanceState")
            // True only when the state was saved by onSaveInstanceState, which writes save=true.
            savedStateRestored = savedInstanceState.getBoolean("save", false)
        }

        val needSplash: Boolean

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (splashCompat != null) {
                // The system splash stays on screen as long as this condition returns true.
                splashCompat!!.splashScreen.setKeepOnScreenCondition(AlwaysEnabledGate.instance)
            }
            // From API 31 the SplashActivity path is never taken, because the system splash
            // replaces it.
            needSplash = false
        } else {
            setContentView(R.layout.activity_start)

            appIconBackgroundLayer = findViewById<View>(R.id.mail_wrap)

            StickerManager.init(this)

            needSplash = if (savedStateRestored) { false } else {
                // Share, view and sendto intents skip the splash. So do launches with
                // doNotShowSplash=true, and launches where AppInfo turns showSplash off. A plain
                // launcher intent with showSplash on yields true.
                var needSplash2 = when (intent.action) {
                    Intent.ACTION_SEND -> false
                    Intent.ACTION_VIEW -> false
                    Intent.ACTION_SEND_MULTIPLE -> false
                    Intent.ACTION_SENDTO -> false
                    else -> true
                } && !intent.getBooleanExtra("doNotShowSplash", false)
                needSplash2 = needSplash2 and AppInfo.appInfo.showSplash
                needSplash2
            }

            // The icon background layer is hidden while SplashActivity is shown and visible
            // otherwise.
            appIconBackgroundLayer.visibility = if(needSplash) View.GONE else View.VISIBLE
            Logger2.printLog(Log.DEBUG, "BaseAppCompatActivity", "[Start] needSplash : $needSplash")
        }

        // The same step object is passed to whichever start path runs below.
        val errorLogToolHelper = StartupStep(this, 2)

        // With a password lock enabled, the splash is skipped even when needSplash is true.
        if (needSplash && !EnvManager.getInstance().isPasswordEnabled) {
            // A count of 2 matches the two joined events: the config callback and the splash
            // result callback both get the latch. The task that gets it runs on commonPool, so any
            // wait happens off the main thread.
            val countDownLatch = CountDownLatch(2)
            AppStartHelper.loadConfigAsync(this) { MultiActionLambda(countDownLatch, 2).invoke() }
            launchForResult(Intent(this, SplashActivity::class.java), MultiCallback(countDownLatch, 3))
            ThreadPools.commonPool.execute(DispatchRunnable(23, countDownLatch, errorLogToolHelper))
        } else {
            // Without the splash, config loading alone decides when the startup step runs.
            AppStartHelper.loadConfigAsync(this) { DispatchingAction(12, errorLogToolHelper).invoke() }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        Logger2.debug("BaseAppCompatActivity", "[life] onDestroy()")
        // Resets the migration state that MailApplication filled when the process started.
        MigrationRegistry.sharedState.reset()
        trace.stop()
    }

    override fun onNewIntent(intent: Intent) {
        Logger2.debug("BaseAppCompatActivity", "[life] onNewIntent()")
        // Treated like a restored start. The login check then reruns with a new step object.
        savedStateRestored = true
        AppStartHelper.checkLoginAndStart(this, StartupStep(this, 3))
        super.onNewIntent(intent)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        Logger2.debug("BaseAppCompatActivity", "[life] onSaveInstanceState()")
        // Read back in onCreate to mark the launch as restored.
        outState.putBoolean("save", true)
        super.onSaveInstanceState(outState)
    }

    override fun onStop() {
        super.onStop()
        // The flag is set by callNavigate and cleared before finishing. The isFinishing check
        // avoids a second finish call.
        if (finishOnStop) {
            finishOnStop = false
            if (!isFinishing()) {
                finish()
            }
        }
    }

    companion object {
        /**
         * Routes the activity's own intent. If no parser route handled it, the app clears the
         * session flag, goes home and logs the home entry route.
         */
        fun callNavigate(activity: StartActivity) {
            val ref = Ref.ObjectRef<LaunchType>()
            val navigationHandler = NavigationHandler(ref)
            val processed = NavigatorParser.parse(activity, activity.intent, navigationHandler)
            Logger2.printLog(Log.DEBUG, "BaseAppCompatActivity", "[starting] navigate processed=" + processed)
            if (!processed) {
                SessionState.active = false
                AppUtils.goHome(activity, activity.intent, false, false)
                AppStartHelper.logEntryRoute(activity, "home")
            }
            activity.finishOnStop = true
            // Records the LaunchType ordinal that NavigationHandler left in ref, or an empty
            // string when none was set.
            activity.trace.putAttribute("navigateType", ref.element?.ordinal?.toString() ?: "")
            // Stops start_app here, once navigation is handled. onDestroy calls stop on the same
            // trace again.
            activity.trace.stop()
        }
    }
}
