/*
 * Handles taps on miscellaneous setting rows, with the constructor's mode choosing the action. It
 * can post ActionRunnable mode 6, run a storage permission check, open the quota screen, or open
 * the system battery optimization list. Any other mode opens the experimental settings screen.
 */
package app.setting

import android.app.Activity
import android.content.Intent
import android.view.View
import android.webkit.WebView
import app.folder.AppUtils
import app.mail.sync5.MailSyncHelper
import app.mail.task.TaskRunnable
import app.mail.ui2.ActionRunnable
import app.base.BaseActivity
import app.setting.ui.SettingsItemAdapter
import app.folder.AppExecutor
import net.daum.android.mail.legacy.setting.activity.QuotaActivity
import net.daum.android.mail.settings.experimental.ExperimentalSettingActivity

class EtcSettingClickListener(
    private val owner: SettingsItemAdapter,
    private val mode: Int
) : View.OnClickListener {

    override fun onClick(v: View) {
        when (mode) {
            0 -> {
                // The action is not run inside onClick; it is queued on the main handler and runs
                // after this click returns.
                val clearCacheRunnable = ActionRunnable(owner, 6)
                AppExecutor.postToMainHandler(clearCacheRunnable)
            }
            1 -> {
                val activity = owner.context
                // checkStoragePermission needs a BaseActivity, so from any other context the tap
                // does nothing.
                if (activity is BaseActivity) {
                    MailSyncHelper.checkStoragePermission(activity, SettingActionCallback(owner, 1))
                }
            }
            2 -> {
                if (owner.dialog?.isShowing != true) {
                    val webView = WebView(owner.context)
                    // clearCache(true) clears the WebView cache that the whole app shares, disk
                    // files included, so a throwaway WebView is enough; it runs before
                    // QuotaActivity starts.
                    webView.clearCache(true)

                    AppUtils.startActivitySafely(owner.context as Activity,
                        Intent(owner.context.applicationContext,
                            QuotaActivity::class.java))
                }
            }
            3 -> {
                // This action string is the platform's
                // Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, launched directly on the
                // context; TaskRunnable(1) follows 200 ms later on the main thread.
                val batteryOptimizationIntent = Intent("android.settings.IGNORE_BATTERY_OPTIMIZATION_SETTINGS")
                owner.context.startActivity(batteryOptimizationIntent)
                AppExecutor.postToMainHandlerDelayed(TaskRunnable(1), 200L)
            }
            else -> {
                val activity = owner.context
                if (activity is Activity) {
                    val experimentalSettingIntent = Intent(activity.applicationContext,
                        ExperimentalSettingActivity::class.java).apply {
                        flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                    }
                    AppUtils.startActivitySafely(activity, experimentalSettingIntent)
                }
            }
        }
    }
}
