package app.base

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.util.Log
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import app.dispatch3.ActivityResultListener
import app.dispatch3.BackgroundMonitorHandler
import app.passcode.BasePasswordActivity
import app.ui.Logger2
import app.update.EnvManager
import java.lang.ref.WeakReference
import kotlin.properties.ReadWriteProperty
import lock.LockState
import net.daum.android.mail.password.PasswordActivity
import session.SessionState

/**
 * Root of the app's activities: keeps the activity lists and lifecycle state, the pool of result
 * launchers, the lifecycle listeners and the passcode lock check made on every resume.
 */
abstract class BaseActivity : AppCompatActivity() {

    var state: ActivityState = ActivityState.INITIALIZED
    val lifecycleState: ActivityState
        get() = state

    /**
     * Listeners told of onStart and onStop. A listener may remove itself while being called.
     */
    val lifecycleListeners: MutableList<LifecycleListener> = ArrayList()

    /**
     * Result launchers must be registered before the activity starts, so the pool is made while
     * the activity is built.
     */
    val backHandlers: List<LauncherItem> = List(LAUNCHER_POOL_SIZE) { LauncherItem(ActivityLauncher(this)) }

    /**
     * The lock screen is launched on its own launcher, so launching it does not set
     * passwordCheckState. RESULT_OK releases the lock for this session.
     */
    private val passwordLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        Logger2.printLog(Log.INFO, "PASSWORD", "[base activity] password result:${result.resultCode}")
        ActivityResultListener.INSTANCE.onActivityResult(result)
    }

    private val backPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            handleOnBackPress()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        state = ActivityState.CREATED
        activities.add(this)
        onBackPressedDispatcher.addCallback(this, backPressedCallback)
    }

    override fun onStart() {
        super.onStart()
        state = ActivityState.STARTED
        // The first start of the process, or the first after the app went to the background
        // (BackgroundMonitorHandler's BG_ENTER), tells this activity so.
        if (!appStarted || wentToBackground) {
            val fromColdStart = !appStarted
            appStarted = true
            wentToBackground = false
            onStartFromBackground(fromColdStart)
        }
        for (listener in ArrayList(lifecycleListeners)) {
            listener.onStart()
        }
        // Work that waited for the start runs once, in the order it was asked for.
        val pending = ArrayList(pendingOnStart)
        pendingOnStart.clear()
        for (fn in pending) {
            fn()
        }
    }

    /** Work handed to ensureOnStart while the activity was not started. */
    private val pendingOnStart: MutableList<() -> Any?> = ArrayList()

    /** Runs fn now when the activity is started, else once at its next onStart. */
    fun ensureOnStart(fn: () -> Any?) {
        if (lifecycle.currentState.isAtLeast(androidx.lifecycle.Lifecycle.State.STARTED)) {
            fn()
        } else {
            pendingOnStart.add(fn)
        }
    }

    /**
     * Called on start when the app comes back from the background (fromColdStart = false) or
     * starts its first screen (true). Screens that reload then override it.
     */
    open fun onStartFromBackground(fromColdStart: Boolean) {
    }

    override fun onResume() {
        super.onResume()
        state = ActivityState.RESUMED
        holder.currentActivity = WeakReference(this)
        holder.isOpeningActivity = false
        if (!activityStack.contains(this)) {
            activityStack.add(this)
        }
        checkPassword()
    }

    override fun onPause() {
        super.onPause()
        state = ActivityState.PAUSED
        activityStack.remove(this)
        if (activityStack.isEmpty() && !holder.isOpeningActivity) {
            // No screen of the app is in front any more: the background events are posted again,
            // so a quick return (which puts an activity back on the stack) makes them do nothing.
            backgroundHandler.removeMessages(BackgroundMonitorHandler.BG_ENTER)
            backgroundHandler.removeMessages(BackgroundMonitorHandler.BG_HARD_EXIT)
            backgroundHandler.sendEmptyMessageDelayed(BackgroundMonitorHandler.BG_ENTER, 500L)
            backgroundHandler.sendEmptyMessageDelayed(BackgroundMonitorHandler.BG_HARD_EXIT, 30 * 1000L)
        }
    }

    override fun onStop() {
        super.onStop()
        state = ActivityState.STOPPED
        for (listener in ArrayList(lifecycleListeners)) {
            listener.onStop()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        state = ActivityState.DESTROYED
        activities.remove(this)
        activityStack.remove(this)
        lifecycleListeners.clear()
        if (holder.currentActivity?.get() === this) {
            holder.currentActivity = null
        }
    }

    override fun startActivity(intent: Intent, options: Bundle?) {
        holder.isOpeningActivity = true
        super.startActivity(intent, options)
    }

    /**
     * Asks for the passcode when the lock is on, the lock screen is not already up, the lock was
     * not released in this session, and the resume is not the return from a screen this app
     * launched for a result.
     */
    private fun checkPassword() {
        if (this is BasePasswordActivity) {
            return
        }
        val envManager = EnvManager.getInstance()
        Logger2.printLog(Log.WARN, "PASSWORD", "PASSWD use:${envManager.isPasswordEnabled} check:${LockState.sessionFlag} released:${SessionState.active} ignore:$passwordCheckState :: $localClassName")
        if (passwordCheckState) {
            passwordCheckState = false
            return
        }
        if (!LockState.sessionFlag && !SessionState.active && envManager.isPasswordEnabled) {
            LockState.sessionFlag = true
            passwordLauncher.launch(Intent(this, PasswordActivity::class.java))
        }
    }

    /**
     * Launches [intent] on a free launcher of the pool; [callback] gets the result once.
     */
    open fun launchForResult(intent: Intent, callback: ActivityResultCallback<ActivityResult>) {
        val item = backHandlers.find { !it.flagUsed }
        if (item == null) {
            Logger2.printLog(Log.ERROR, "BaseActivity", "[base activity] lack of launcher pool $intent")
            return
        }
        item.flagUsed = true
        passwordCheckState = true
        item.launcher.callback = ActivityResultHandler(0, item, callback)
        item.launcher.launcher.launch(intent)
    }

    /**
     * Back press from the dispatcher or from the screen's own back buttons. Closes the screen
     * unless a subclass handles it.
     */
    open fun handleOnBackPress() {
        finish()
    }

    fun setResultCode(resultCode: Int) {
        setResult(resultCode)
    }

    open fun finishWithResultCode(resultCode: Int) {
        setResult(resultCode)
        finish()
    }

    open fun finishWithResultIntent(resultCode: Int, data: Intent?) {
        setResult(resultCode, data)
    }

    companion object {
        private const val LAUNCHER_POOL_SIZE = 10

        /**
         * Set when a screen is launched for a result, so the resume that follows its return does
         * not ask for the passcode again.
         */
        @JvmStatic
        var passwordCheckState = false

        /** Set by the first start of any screen of this process. */
        private var appStarted = false

        /** Set by BackgroundMonitorHandler when no screen of the app has been in front for a while. */
        @JvmStatic
        var wentToBackground = false

        /** Every created and not yet destroyed activity. */
        @JvmField
        val activities: MutableList<BaseActivity> = ArrayList()

        /** The activities in front (resumed and not yet paused). */
        private val activityStack: MutableList<BaseActivity> = ArrayList()

        @JvmField
        val isOpeningActivityDelegate: ReadWriteProperty<Any?, Any?> = ActivityStateObserver(false, 0)

        @JvmField
        val holder = CurrentActivityHolder()

        private val backgroundHandler by lazy { BackgroundMonitorHandler(Looper.getMainLooper()) }

        @JvmStatic
        fun hasForegroundActivity(): Boolean = activityStack.isNotEmpty()

        @JvmStatic
        fun getActivityStack(): List<BaseActivity> = activityStack

        @JvmStatic
        fun getCurrentActivity(): TargetActivity? = holder.currentActivity?.get()
    }
}
