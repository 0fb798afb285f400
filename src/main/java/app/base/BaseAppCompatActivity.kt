/*
 * Provides a base activity that handles system bars, display cutouts, font and night themes,
 * transition animations and one tracked dialog. onCreate applies the night mode and the font theme
 * before super.onCreate, records the configuration, the status bar color and the status bar
 * height, and then calls updateSystemUiVisibility. The activity registers itself as a multi-window
 * listener, so every mode change runs updateSystemUiVisibility again. Status bar icon color always
 * goes through setStatusBarIconColor, which writes either the legacy systemUiVisibility flags or a
 * WindowInsetsControllerCompat. Keyboard layout listeners share one KeyboardHeightDetector, which
 * is released in onDestroy. A night-mode change seen in onConfigurationChanged or onRestart
 * restarts the app through the splash activity.
 */
package app.base

import app.notify2.MailNotifier
import android.app.Dialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.DisplayCutout
import android.view.Surface
import android.view.View
import android.view.WindowInsets
import android.widget.LinearLayout
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.core.app.MultiWindowModeChangedInfo
import androidx.viewbinding.ViewBinding
import androidx.datastore.preferences.protobuf.CutoutUtils
import app.dialog2.SelectedMessages
import app.dispatch3.KeyboardHeightDetector
import app.dispatch3.KeyboardListener
import app.folder.AppUtils
import app.folder.WindowCompat
import app.mail.util.MailUtils
import app.preference.PreferenceUtils
import app.settings.ThemeResolver
import app.ui.Logger2
import app.ui.model.NotModifiedException
import app.update.EnvManager
import androidx.core.view.WindowInsetsControllerCompat
import kotlin.jvm.internal.Ref
import mail.widget.ActionDispatchHolder
import net.daum.android.mail.MailApplication
import net.daum.android.mail.R
import net.daum.android.mail.common.base.arch.mvvm.BaseView
import com.google.android.material.snackbar.Snackbar
import androidx.core.util.Consumer

/**
 * 为Activity提供状态栏、全屏、刘海屏及主题处理的抽象基类。
 */
abstract class BaseAppCompatActivity : BaseActivity(), Consumer<MultiWindowModeChangedInfo> {

    /**
     * A value of 0 makes hideCutoutLayer use statusBarHeight. hasDisplayCutout compares this value
     * with statusBarHeight.
     */
    @JvmField
    var screenHeight = 0
    /**
     * Set in onCreate from the platform's status_bar_height dimension, falling back to the app's
     * own dimension when the result is 0 or less.
     */
    @JvmField
    var statusBarHeight = 0
    /**
     * Holds the window's color as read in onCreate before any override, and again after each
     * configuration change.
     */
    var statusBarColor = 0
    // 供实现类使用
    open val preferredStatusBarColor: Int
        get() = statusBarColor

    /**
     * True means light icons, with SYSTEM_UI_FLAG_LIGHT_STATUS_BAR cleared or light appearance
     * turned off. It starts as the dark-mode state.
     */
    var whiteStatusIcon = false
    /**
     * A copy of the configuration taken at creation. It is assigned only in onCreate, so later
     * checks compare against the creation-time night mode.
     */
    var savedConfiguration: Configuration? = null
    /**
     * One detector per activity, created by the first addLayoutListener call that has a root view.
     */
    var layoutListener: KeyboardHeightDetector? = null
    /**
     * Set by showDialog and dismissed and cleared in onStop.
     */
    var currentDialog: Dialog? = null
    var pendingDialog: Dialog? = null
    var alertDialog: Dialog? = null
    var tempDialog: Dialog? = null
    var secondaryDialog: Dialog? = null
    /**
     * Keyed by account id. A missing key counts as 0 for the account-check code, and the map keeps
     * insertion order.
     */
    val checkPendingCount = LinkedHashMap<Long, Int>()

    /**
     * The views bound to this activity; each BaseView removes itself when it is destroyed.
     */
    val views: MutableList<BaseView> = ArrayList()

    /**
     * TypedValue.resourceId is 0 when the attribute doesn't resolve to a resource.
     */
    val headerBackground: Int
        /**
         * @return 主题中activityHeaderBg属性对应的资源ID
         */
        get() {
            val value = TypedValue().also {
                theme.resolveAttribute(R.attr.activityHeaderBg, it, true)
            }
            return value.resourceId
        }
    /**
     * Empty by default, which means no override. With exactly two entries, starting an activity
     * uses [0] as enter and [1] as exit, and finishing reverses them.
     */
    open val transitionAnimations: IntArray
        get() = intArrayOf()
    /**
     *  @see HIDE_STATUS  全屏
     *  @see HIDE_NAVIGATION 在HIDE_STATUS的基础上隐藏导航栏
     */
    open val fullscreenFlags: Long
        get() = NONE.toLong()
    open val defaultHeaderBackground: Int
        /**
         * 默认返回headerBackground
         */
        get() = headerBackground
    /**
     * Used only on the legacy-flags path. The default lays content out behind the status bar
     * without hiding any bar.
     */
    open val fullscreenUiFlags: Int
        /**
         * R以下版本使用的SystemUiVisibility标记
         */
        get() = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN

    /**
     * 根据当前屏幕旋转返回对应的屏幕方向
     */
    val rotationCode: Int
        get() {
            // Android R and later read the activity's own display; older versions use the window
            // manager's default display. A null rotation falls to portrait.
            val rotation = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                display?.rotation
            } else {
                windowManager?.defaultDisplay?.rotation
            }
            return when (rotation) {
                Surface.ROTATION_90 -> ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                Surface.ROTATION_180 -> ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
                Surface.ROTATION_270 -> ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                else -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
        }

    /**
     * Font size 0 maps to small, 2 to big and any other value to normal, with dark variants in
     * dark mode. For example, 1 in dark mode gives TextNormal_Dark.
     */
    open fun getTextSizeStyle(fontSize: Int): Int {
        return when (ThemeResolver.isDarkMode(this)) {
            false -> when (fontSize) {
                0 -> R.style.TextSmall
                2 -> R.style.TextBig
                else -> R.style.TextNormal
            }
            true -> when (fontSize) {
                0 -> R.style.TextSmall_Dark
                2 -> R.style.TextBig_Dark
                else -> R.style.TextNormal_Dark
            }
        }
    }

    /**
     * A tablet resource flag alone isn't enough: multi-window and picture-in-picture both report
     * false.
     */
    val isTabletMode: Boolean
        get() = resources.getBoolean(R.bool.is_tablet_mode) && !isInMultiWindowMode && !isInPictureInPictureMode
    /**
     * Based on the display rotation, so ROTATION_90 and ROTATION_270 count as landscape whatever
     * the configuration's orientation says.
     */
    val isLandscape: Boolean
        get() {
            val orientation = rotationCode
            return when (orientation) {
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE -> true
                else -> false
            }
        }

    /**
     * 设置布局后对内容视图做额外处理
     *
     * @param layoutResID 布局资源ID
     */
    final override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)
        val contentView = findViewById<View>(android.R.id.content)
        CutoutUtils.logContentView(this, layoutResID, contentView)
    }

    /**
     * 适用于使用DataBinding的XML布局
     *
     * @param binding 数据绑定实例
     */
    fun setBindingContent(binding: ViewBinding) {
        // This uses the View overload of setContentView, so the layout-id path's
        // CutoutUtils.logContentView call doesn't run for bindings.
        setContentView(binding.root)
    }

    fun setContentBinding(binding: ViewBinding) {
        setBindingContent(binding)
    }

    /**
     * Clears the shared message selection, then relaunches through the splash activity and
     * finishes this activity.
     */
    open fun recreateForTheme() {
        Logger2.printLog(Log.INFO, TAG, "[onConfigurationChanged] onUpdateTheme")
        Logger2.printLog(Log.INFO, TAG, "[applyTheme] restart for applyTheme")
        SelectedMessages.holder.value.clear()
        AppUtils.openStartActivityWithSplash(this, false)
        finish()
    }

    /**
     * Recording the dialog lets onStop dismiss it.
     */
    fun showDialog(dialog: Dialog) {
        currentDialog = dialog
        MailUtils.showDialogSafely(dialog, this)
    }

    /**
     * 使用自动消失的Snackbar显示提示
     *
     * @param message 要显示的提示消息
     */
    fun showConfirmSnackbar(message: String) {
        ActionDispatchHolder.dispatcher.snackbar(this, message, null, MailNotifier.TYPE_CONFIRM, -1, null)
    }

    /**
     * 使用带关闭按钮的Snackbar显示警告
     *
     * @param message0     显示用的提示消息
     * @param message1     显示为下划线的提示消息（可空）
     * @param clickedAlert 警告上的点击监听器
     */
    fun showWarnSnackbar(message0: String, message1: String?, clickedAlert: View.OnClickListener?): Snackbar? {
        return ActionDispatchHolder.dispatcher.snackbar(this, message0, message1, MailNotifier.TYPE_WARN, -1, clickedAlert)
    }

    /**
     * The legacy branch replaces every flag, which also drops the light-status-bar bit; the final
     * applyStatusBarMode call sets it again.
     */
    fun setFullscreen(set: Boolean) {
        if (CutoutUtils.usesLegacySystemUiFlags()) {
            if (set) {
                window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            } else {
                window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            }
        } else {
            if (set) {
                window.decorView.windowInsetsController?.hide(WindowInsets.Type.statusBars() or WindowInsets.Type.navigationBars())
                // Transient behavior lets a swipe reveal the hidden bars temporarily.
                window.decorView.windowInsetsController?.let { WindowCompat.setTransientSystemBarsBehavior(it) }
            } else {
                window.decorView.windowInsetsController?.show(WindowInsets.Type.statusBars() or WindowInsets.Type.navigationBars())
            }
        }
        applyStatusBarMode(this)
    }

    public override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        hideCutoutLayer()
        // On P and later, when the content is laid out under the status bar, the content view
        // receives a WindowInsetsListener.
        if (CutoutUtils.isLaidOutUnderStatusBar(this) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            window?.decorView?.findViewById<View>(android.R.id.content)?.setOnApplyWindowInsetsListener(WindowInsetsListener(this))
        }
    }

    override fun finish() {
        super.finish()
        Logger2.printLog(Log.WARN, TAG, "finish " + Logger2.callerMethodName)
        // On finish the pair is reversed: [1] enters and [0] exits.
        if (transitionAnimations.size == 2) {
            overridePendingTransition(transitionAnimations[1], transitionAnimations[0])
        }
    }

    final override fun finishActivity(requestCode: Int) {
        super.finishActivity(requestCode)
        Logger2.printLog(Log.WARN, TAG, "finishActivity " + Logger2.callerMethodName)
        if (transitionAnimations.size == 2) {
            overridePendingTransition(transitionAnimations[1], transitionAnimations[0])
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The night mode and the font theme are set before super.onCreate, so the theme is in
        // place before any view is inflated.
        ThemeResolver.applyDefaultNightMode()
        applyFontTheme()
        savedConfiguration = Configuration(resources.configuration)
        // The theme's own color is captured first; preferredStatusBarColor defaults to it, and an override
        // is written only when it is non-zero.
        statusBarColor = window.statusBarColor
        if (!CutoutUtils.isLaidOutUnderStatusBar(this) && preferredStatusBarColor != 0) {
            window.statusBarColor = preferredStatusBarColor
        }
        super.onCreate(savedInstanceState)
        // An activity launched by scheme skips its opening transition.
        if (intent.getBooleanExtra("byScheme", false)) {
            // 通过Scheme启动时不显示过渡动画
            overridePendingTransition(0, 0)
        }
        whiteStatusIcon = ThemeResolver.isDarkMode(this)
        val resources = resources
        val dimensionPixelSize = resources.getDimensionPixelSize(resources.getIdentifier("status_bar_height", "dimen", "android"))
        // For example, a result of 0 from the platform lookup falls back to
        // R.dimen.status_bar_height.
        statusBarHeight = if (dimensionPixelSize <= 0) {
            resources.getDimensionPixelSize(R.dimen.status_bar_height)
        } else {
            dimensionPixelSize
        }
        updateSystemUiVisibility()
        addOnMultiWindowModeChangedListener(this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        if (getIntent().getBooleanExtra("byScheme", false)) {
            overridePendingTransition(0, 0)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        ThemeResolver.applyDefaultNightMode()
        // A night-mode difference from the creation-time configuration restarts the app instead of
        // re-theming in place.
        if (savedConfiguration != null && ThemeResolver.isNightModeConfigChanged(savedConfiguration!!, newConfig)) {
            recreateForTheme()
        }
        // The status bar color is read again, because the window's color can change with the
        // configuration.
        statusBarColor = window.statusBarColor
    }

    override fun onResume() {
        super.onResume()
        // Attaches this activity to the shared dispatcher that the snackbar helpers call.
        ActionDispatchHolder.dispatcher.attach(this)
    }

    override fun onRestart() {
        super.onRestart()
        if (savedConfiguration != null) {
            val currentConfig: Configuration = resources.configuration
            // This catches night-mode changes made while the activity was stopped.
            if (ThemeResolver.isNightModeConfigChanged(savedConfiguration!!, currentConfig)) {
                recreateForTheme()
            }
        }
    }

    override fun onStop() {
        super.onStop()
        // A dialog shown through showDialog is closed whenever the activity stops.
        dismissDialog()
    }

    override fun onDestroy() {
        super.onDestroy()
        val layoutListener = layoutListener
        if (layoutListener != null) {
            // Removing the global-layout listener and clearing its callbacks releases the
            // detector's hold on the view tree.
            layoutListener.rootView.viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
            layoutListener.listeners.clear()
        }
        this.layoutListener = null
        removeOnMultiWindowModeChangedListener(this)
    }

    /**
     * The single-argument startActivity goes through this overload, so both paths get the
     * transition.
     */
    final override fun startActivity(intent: Intent, options: Bundle?) {
        super.startActivity(intent, options)
        if (transitionAnimations.size == 2) {
            overridePendingTransition(transitionAnimations[0], transitionAnimations[1])
        }
    }

    final override fun launchForResult(intent: Intent, callback: ActivityResultCallback<ActivityResult>) {
        // backHandlers is a fixed pool of launchers. The count of unused ones is only logged.
        val count = backHandlers.count { !it.flagUsed }
        Logger2.printLog(Log.VERBOSE, TAG, "[base activity] startActivityForResult launcher pool $count $intent")
        val currentLauncher = backHandlers.find { !it.flagUsed }
        if (currentLauncher != null) {
            // The chosen launcher is marked used before launching, so a second call picks a
            // different one. The result handler takes the launcher and the caller's callback.
            currentLauncher.flagUsed = true
            BaseActivity.passwordCheckState = true
            val fileHandler = ActivityResultHandler(0, currentLauncher, callback)
            val launcher = currentLauncher.launcher
            launcher.callback = fileHandler
            launcher.launcher.launch(intent)
        } else if (MailApplication.debugForceLog) {
            throw RuntimeException("lack of pool")
        }
        if (transitionAnimations.size == 2) {
            overridePendingTransition(transitionAnimations[0], transitionAnimations[1])
        }
    }

    fun applyCutoutPadding(rootView: View, headerView: KeyboardListener?) {
        // Does nothing unless CutoutUtils reports that this activity follows the keyboard itself.
        if (!CutoutUtils.followsKeyboardItself(this)) {
            return
        }
        val params = rootView.layoutParams
        val originalHeight = params.height
        // Starts empty and is shared with the listener to hold the header height between layout
        // passes.
        val headerViewHeight = Ref.ObjectRef<Int?>()
        // The cast requires the activity to be a BaseSyncActivity, or it throws
        // ClassCastException.
        val listener: KeyboardListener = MultiWindowHeightListener(this as BaseSyncActivity, headerView, headerViewHeight, originalHeight)
        addLayoutListener(rootView, listener)
    }

    fun applyCutoutButtons(rootView: LinearLayout, buttonLayout: LinearLayout) {
        if (!CutoutUtils.followsKeyboardItself(this)) {
            return
        }
        val listener: KeyboardListener = LayoutVisibilityListener(rootView, 0, buttonLayout)
        addLayoutListener(rootView, listener)
    }

    fun hideCutoutLayer() {
        // When laid out under the status bar, the cutout layer is shown with screenHeight, or with
        // statusBarHeight when screenHeight is 0. Otherwise every cutout-area view is set to GONE.
        if (CutoutUtils.isLaidOutUnderStatusBar(this)) {
            val cutoutHeight = if (screenHeight == 0) statusBarHeight else screenHeight
            CutoutUtils.showCutoutLayer(this, cutoutHeight)
        } else {
            Logger2.printLog(Log.DEBUG, "CutoutUtils", "[cutout] hideCutoutLayer $this")
            for (view in CutoutUtils.cutoutAreaViews(this)) {
                view.visibility = View.GONE
            }
        }
    }

    fun updateSystemUiVisibility() {
        Logger2.printLog(Log.VERBOSE, TAG, "[screen] setSystemUiVisibility isMultiWindowMode=$isInMultiWindowMode isPipMode=$isInPictureInPictureMode")
        // In multi-window or picture-in-picture only the icon color is applied, and fullscreen
        // flags are skipped.
        if (isInMultiWindowMode || isInPictureInPictureMode) {
            applyStatusBarMode(this)
            return
        }
        if (CutoutUtils.usesLegacySystemUiFlags()) {
            Logger2.printLog(Log.VERBOSE, TAG, "[screen] setSystemUiVisibility fullscreen flag = ${Integer.toHexString(fullscreenUiFlags)}")
            window.decorView.systemUiVisibility = fullscreenUiFlags
        } else {
            // Only the HIDE_STATUS bit is tested. For example, fullscreenFlags 3 disables
            // fit-system-windows and hides the navigation bar. A value of 2 alone does nothing,
            // because navigation hiding needs HIDE_STATUS.
            when (fullscreenFlags and HIDE_STATUS) {
                HIDE_STATUS -> {
                    Logger2.printLog(Log.VERBOSE, TAG, "[screen] setSystemUiVisibility fullscreen")
                    WindowCompat.disableFitSystemWindows(window)
                    if ((fullscreenFlags and HIDE_NAVIGATION) == HIDE_NAVIGATION) {
                        Logger2.printLog(Log.VERBOSE, TAG, "[screen] setSystemUiVisibility hide navigation")
                        window?.decorView?.windowInsetsController?.hide(WindowInsets.Type.navigationBars())
                        window?.decorView?.windowInsetsController?.let { WindowCompat.setTransientSystemBarsBehavior(it) }
                    }
                }
            }
        }
        // Applied last, because the legacy assignment above overwrites the light-status-bar bit.
        setStatusBarIconColor(whiteStatusIcon)
    }

    /**
     * 根据状态栏模式执行主题
     */
    fun updateStatusBarMode(whiteIcon: Boolean) {
        // Dark mode always forces white icons and ignores the argument.
        whiteStatusIcon = if (ThemeResolver.isDarkMode(this)) true else whiteIcon
        setStatusBarIconColor(whiteStatusIcon)
    }

    fun setStatusBarIconColor(whiteIcon: Boolean) {
        Logger2.printLog(Log.VERBOSE, TAG, "[screen] setStatusBarMode whiteIcon=$whiteIcon")
        if (CutoutUtils.usesLegacySystemUiFlags()) {
            // Only the light-status-bar bit is changed here; the other flags are kept.
            window.decorView.systemUiVisibility =
                if (whiteIcon) window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
                else window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            // A light appearance means dark icons, so the value is the inverse of whiteIcon.
            WindowInsetsControllerCompat(window, window.decorView).isAppearanceLightStatusBars = !whiteIcon
        }
    }

    fun hasDisplayCutout(): Boolean {
        var hasCutout = false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Any exception, such as having no root insets yet, is logged and treated as no
            // cutout.
            val cutout: DisplayCutout? = try {
                window.decorView.rootWindowInsets.displayCutout
            } catch (e: Throwable) {
                if (e is NotModifiedException) {
                    Logger2.info("extension", "tryOrNull " + e.localizedMessage)
                } else {
                    Logger2.error("extension", "tryOrNull", e)
                }
                null
            }
            // A cutout is also reported when screenHeight exceeds statusBarHeight by 4 or more.
            // For example, 100 and 63 give true, while 0 and 63 give false. Before P the result is
            // always false.
            if (cutout != null || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && (screenHeight - statusBarHeight) >= 4)) {
                hasCutout = true
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && (screenHeight - statusBarHeight) >= 4) {
            hasCutout = true
        }
        return hasCutout
    }

    open fun applyFontTheme() {
        // The stored "fontTheme" preference defaults to 1, the normal size. The application must
        // already be set in EnvManager.
        setTheme(getTextSizeStyle(PreferenceUtils.getInt(EnvManager.getInstance().application!!, 1, "fontTheme")))
    }

    // 为根视图注册全局布局监听，并添加回调
    fun addLayoutListener(rootView: View?, listener: KeyboardListener) {
        // The detector is bound to the first non-null root and is reused for every later root.
        // With no detector and a null root, the listener is dropped.
        if (layoutListener == null && rootView != null) {
            val detector = KeyboardHeightDetector(rootView, this)
            layoutListener = detector
            rootView.viewTreeObserver.addOnGlobalLayoutListener(detector)
        }
        layoutListener?.let {
            // Removing before adding keeps each listener once, and a repeated add moves it to the
            // end.
            it.listeners.remove(listener)
            it.listeners.add(listener)
        }
    }

    // 关闭当前显示的对话框
    fun dismissDialog() {
        currentDialog?.let { MailUtils.dismissIfShowing(it) }
        // The reference is cleared whether or not the dialog was showing.
        currentDialog = null
    }

    /**
     * Called on every multi-window mode change, through the registration made in onCreate.
     */
    final override fun accept(value: MultiWindowModeChangedInfo?) {
        Logger2.printLog(Log.INFO, TAG, "[onMultiWindowModeChanged] changed isInMultiWindowMode=${value?.isInMultiWindowMode}")
        updateSystemUiVisibility()
    }

    companion object {
        private const val TAG = "BaseAppCompatActivity"

        @JvmStatic
        fun applyStatusBarMode(extension: BaseAppCompatActivity) {
            when (ThemeResolver.isDarkMode(extension)) {
                true -> extension.setStatusBarIconColor(true)
                false -> extension.setStatusBarIconColor(false)
            }
        }

        /**
         * Bit flags for fullscreenFlags, combined with or. HIDE_NAVIGATION takes effect only
         * together with HIDE_STATUS.
         */
        @JvmField
        val NONE = 0
        /**
         * Hide Status bar
         */
        val HIDE_STATUS = 1L shl 0

        val HIDE_NAVIGATION = 1L shl 1

    }
}
