/*
 * Handles an activity result in one of four ways, chosen by the kind given at construction, with
 * target and data cast to whatever that kind expects. Kind 0 frees a launcher item and forwards
 * the result, kind 1 deletes an account after a confirmed result, kind 3 marks the settings screen
 * for refresh, and any other kind ends or continues a login step. A target or data of the wrong
 * type makes the cast throw.
 */
package app.base

import android.app.Activity
import android.util.Log
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import app.folder.ActionCallback
import app.folder.FunctionAdapter
import app.folder.RxHelper
import app.mail.util.MailUtils
import app.ui.Logger2
import net.daum.android.mail.legacy.setting.activity.AccountLoginInfoSettingActivity
import net.daum.android.mail.settings.MainSettingActivity

internal class ActivityResultHandler(private val kind: Int, private val target: Any?, private val data: Any?) : ActivityResultCallback<ActivityResult> {

    override fun onActivityResult(result: ActivityResult) {
        handleResult(result)
    }

    fun handleResult(result: ActivityResult) {
        when (kind) {
            // The item is marked unused before the result is passed on, so it can be launched
            // again even if the forwarded callback throws.
            0 -> {
                (target as LauncherItem).flagUsed = false
                Logger2.printLog(Log.VERBOSE, "BaseAppCompatActivity", "[base activity] activityResultCallback code:${result.resultCode} intent:${result.data}")
                (data as ActivityResultCallback<ActivityResult>).onActivityResult(result)
            }
            // Any other result code leaves the account untouched.
            1 -> if (result.resultCode == Activity.RESULT_OK) {
                val accountManager = MailUtils.getAccountManager()
                val account = (data as AccountLoginInfoSettingActivity).account
                // The deletion is subscribed through RxHelper, and ActivityActionCallback kind 2
                // falls to its else branch, which shows the common failure warning.
                RxHelper.subscribeCompletable(accountManager.deleteAccount(target as BaseActivity, account), ActionCallback(target, 3), FunctionAdapter(27, ActivityActionCallback(target, 2)))
            }
            // The account settings screen always returns RESULT_OK with its accountChanged flag;
            // a changed account reloads the account rows and restarts on finish, and with no
            // account left the settings screen closes at once.
            3 -> if (result.resultCode == Activity.RESULT_OK && result.data?.getBooleanExtra("accountChanged", false) == true) {
                val activity = target as MainSettingActivity
                activity.needsRefresh = true
                activity.needsRestart = true
                if (MailUtils.getAccountManager().accounts.isEmpty()) {
                    activity.finish()
                }
            }
            else -> if (result.resultCode == Activity.RESULT_OK) {
                // A confirmed login closes the starting activity.
                Logger2.printLog(Log.DEBUG, "AppStartModule", "[starting] login => finish ")
                (target as BaseAppCompatActivity).finish()
            } else {
                // Any other result runs the data function so that the next starting step can go
                // ahead.
                Logger2.printLog(Log.DEBUG, "AppStartModule", "[starting] login => next ")
                (data as Function0<*>).invoke()
            }
        }
    }
}
