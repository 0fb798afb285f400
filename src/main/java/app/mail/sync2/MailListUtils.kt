/*
 * Gathers startup checks for the mail list screen as static entry points that either show a dialog
 * or run the supplied continuation. The maintenance check applies only to accounts flagged
 * isIncomingCinnamon, or to combined accounts when such an account exists, and defers the caller's
 * runnable until the notice closes. The deep-link parser accepts only VIEW intents with a daummail
 * URI. The background check rate-limits a data saver warning through an expiring timestamp and,
 * from Android P, warns about background restriction. The permission step shows a permission
 * dialog or dispatches directly, then may prompt for an app rating.
 */
package app.mail.sync2

import android.content.pm.PackageManager
import android.util.Log
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.base.BaseAppCompatActivity
import mail.sync.SharedDefaults
import app.dialog3.CancelCallbackListener
import app.dialog3.PermissionDialogClickListener
import app.dispatch2.DispatchLambda
import app.ui.compose.DispatchingAction
import app.ui.LogHelper
import app.mail.ui2.ActionRunnable
import app.mail.util.MailUtils
import app.mail.util2.MailUtils as MailUtils2
import androidx.core.content.ContextCompat
import app.preference.PreferenceUtils
import android.app.ActivityManager
import android.net.ConnectivityManager
import unnamed.CommonUtils
import app.ui.ExpireConfig
import app.ui.Logger2
import app.ui.PrefKey
import app.ui3.UiHelper
import dialog.CustomDialogBuilder
import dialog.DialogClickHandler
import dialog.DialogClickListener
import dialog.DismissCallback
import dialog.showYesNoDialog
import net.daum.android.mail.MailApplication
import net.daum.android.mail.R
import net.daum.android.mail.command.cinnamon.model.appInfo.AppInfo
import net.daum.android.mail.legacy.model.Account
import net.daum.android.mail.list.MailListActivity
import java.util.HashMap

object MailListUtils {

    @JvmStatic
    fun showMaintenanceNotice(
        activity: BaseAppCompatActivity,
        account: Account?,
        callback: ActionRunnable?
    ) {
        // With no account, the callback runs at once and no notice is shown. A combined account
        // whose manager holds no isIncomingCinnamon account also runs the callback and returns.
        if (account == null) {
            callback?.run()
            return
        }
        if (!account.isIncomingCinnamon && !(account.isCombined && MailUtils.getAccountManager().hasCinnamonAccount())) {
            callback?.run()
            return
        }
        val maintenance = AppInfo.appInfo.maintenance
        if (maintenance.enable) {
            // Closing the notice ends the list screen under a critical maintenance (as the older
            // list screen did); otherwise the held step runs then.
            val runnable: () -> Unit = { if (maintenance.critical) activity.finish() else callback?.run() }
            val dialogBuilder: CustomDialogBuilder = CustomDialogBuilder(activity)
            dialogBuilder.setTitle(R.string.dialog_maintenance_title)
            dialogBuilder.message = maintenance.notice

            dialogBuilder.setRightButtonText(R.string.dialog_button_ok)

            val cancel = DialogClickHandler(2)
            dialogBuilder.cancelClickListener = cancel
            // The runnable goes to the dismiss listener, not to a button listener.
            dialogBuilder.dialogTypeCustomDismissListener = DismissCallback(1, runnable)

            activity.showDialog(dialogBuilder.createDefaultDialog())
        } else {
            callback?.run()
        }
    }

    /**
     * Returns the intent's data only for a VIEW action whose URI scheme is daummail. A null
     * intent, a null action, another action, missing data or another scheme each log a reason and
     * yield null. For example, a VIEW intent with an http URI yields null.
     */
    @JvmStatic
    fun parseListIntentUri(intent: Intent?): Uri? {
        val action = intent?.action
        if (intent == null || action == null) {
            Logger2.printLog(Log.INFO, "MailListUtils", "[starting] parse list intent not action")
            return null
        }

        val daummailUri = when (action) {
            "android.intent.action.VIEW" -> {
                val data = intent.data
                if (data == null) {
                    Logger2.printLog(Log.INFO, "MailListUtils", "[starting] parse list intent no uri")
                    return null
                }

                if (data.scheme != "daummail") {
                    Logger2.printLog(Log.INFO, "MailListUtils", "[starting] parse list intent invalid scheme " + data.scheme)
                    null
                } else {
                    data
                }
            }

            else -> {
                Logger2.printLog(Log.INFO, "MailListUtils", "[starting] parse list intent invalid action " + intent.action)
                null
            }
        }

        return daummailUri
    }

    /**
     * Runs at most once per expiry window of the data saver ignore key, or on every call when
     * debugForceLog is set. The timestamp is updated before deciding, so even a check that shows
     * nothing starts a new window.
     */
    @JvmStatic
    fun checkBackgroundRestriction(activity: Activity) {
        val validator = ExpireConfig.config
        val key = PrefKey.KEY_IGNORE_TIME_FOR_DATA_SAVER
        if (validator.isExpired(key) || MailApplication.debugForceLog) {
            ExpireConfig.config.updateTimestamp(key)
            // Up to 10 refused connections the dialog only shows while data saver is enabled
            val showDataSaver = if (SharedDefaults.connectionRefuseCount.count <= 10) {
                val connectivityManager = activity.getSystemService(ConnectivityManager::class.java)
                // Status 3 is ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED. With a count
                // of 11 the warning shows even with data saver off, while a count of 5 needs data
                // saver on.
                connectivityManager != null && connectivityManager.restrictBackgroundStatus == 3
            } else {
                true
            }
            if (showDataSaver) {
                app.mail.sync5.MailSyncHelper.showDataSaverWarning(activity)
                val counter = SharedDefaults.connectionRefuseCount
                // After the warning, the refusal counter is reset to 0 in memory and written to
                // the ConnectionRefuseCount preference, so counting starts again from zero.
                counter.count = 0
                PreferenceUtils.putInt(MailUtils.getApplicationInstance().applicationContext, counter.count, "ConnectionRefuseCount")
            }
        }

        // This check is independent of the data saver window: from API 28 the background
        // restriction state is checked on every call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val manager = activity.getSystemService(ActivityManager::class.java)
            Logger2.printLog(
                Log.INFO,
                "BackgroundRestrictionChecker",
                "[backgroundRestrictChecker] isBackgroundRestricted=" + manager?.isBackgroundRestricted
            )
            if (manager != null && manager.isBackgroundRestricted) {
                UiHelper.showBackgroundRestrictDialog(activity)
            }
        }
    }

    /**
     * Runs dispatch kind 21 for the account straight away, or otherwise gives the dialog's
     * listeners a DispatchingAction around that dispatch. It then separately decides whether to
     * prompt for an app rating.
     */
    @JvmStatic
    fun showPermissionOrEvaluation(
        account: Account?,
        activity: MailListActivity
    ) {
        val dispatchLambda = DispatchLambda(21, activity, account)
        val mapPermissionCheck: MutableMap<String, Int> = HashMap<String, Int>()
        mapPermissionCheck["android.permission.WRITE_EXTERNAL_STORAGE"] = ContextCompat.checkSelfPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE")
        mapPermissionCheck["android.permission.READ_CONTACTS"] = ContextCompat.checkSelfPermission(activity, "android.permission.READ_CONTACTS")
        val isGranted = PreferenceUtils.getBoolean(activity, "permission_alarm_shown", false)

        // The dialog appears while storage or contacts is denied, until
        // "permission_alarm_shown" is set. Otherwise the dispatch runs directly.
        if (mapPermissionCheck.values.contains(PackageManager.PERMISSION_DENIED) && !isGranted) {
            val runnable = DispatchingAction(8, dispatchLambda)
            // Each permission line gets a bullet prefix, and the three lines are joined with
            // newlines below to fill the sub-message view.
            val stringIf: String = "\u2022 ".plus(activity.getString(R.string.permission_notification))
            val stringAid: String = "\u2022 ".plus(activity.getString(R.string.permission_storage))
            val stringAka: String = "\u2022 ".plus(activity.getString(R.string.permission_contact))

            val dialogBuilder = CustomDialogBuilder(activity)
            dialogBuilder.setRightButtonText(R.string.dialog_button_ok)

            dialogBuilder.setLeftButtonText(R.string.setting_title)
            val cancel = PermissionDialogClickListener(runnable, activity)
            dialogBuilder.cancelClickListener = cancel
            val cancelListener = CancelCallbackListener(6, runnable)
            dialogBuilder.dialogTypeCustomCancelListener = cancelListener
            val message: String = stringIf + "\n" + stringAid + "\n" + stringAka

            // The dialog view is inflated here, and only the button wiring comes from
            // CustomDialogBuilder. The created AlertDialog is stored on the builder before dimming
            // and listener setup, because both act on dialogBuilder.dialog.
            val builder = AlertDialog.Builder(activity)
            val inflate: View = View.inflate(activity, R.layout.mail_dialog_permission, null)
            val subMessageView: TextView = inflate.findViewById(R.id.mail_dialog_sub_message)
            val buttonLayout: LinearLayout = inflate.findViewById(R.id.layout_dialog_two_button)
            subMessageView.setText(message)
            builder.setView(inflate)
            dialogBuilder.setupTwoButtons(buttonLayout)

            val createU: AlertDialog = builder.create()
            dialogBuilder.dialog = createU

            CustomDialogBuilder.dimDialog(dialogBuilder.dialog)

            dialogBuilder.applyListeners(dialogBuilder.dialog)
            MailUtils2.showDialogSafely(dialogBuilder.dialog, activity)
        } else {
            dispatchLambda.invoke()
        }

        // The rating prompt is considered only when the activity has no dialog or its dialog is
        // not showing, so a visible dialog skips the prompt on this call.
        val currentDialog = activity.currentDialog
        if (currentDialog == null || !currentDialog.isShowing) {
            val isEv: Boolean = PreferenceUtils.getBoolean(MailUtils.getAppContext(), "evaluate", "evaluateWorked", false)
            if (isEv) {
                return
            }
            // While the evaluateWorked flag is set, the prompt never appears. Otherwise a stored
            // execute count of 30 or more shows the yes/no prompt: 29 shows nothing and 30 shows
            // it. The count is read but not changed here.
            val count: Int = PreferenceUtils.getInt(MailUtils.getAppContext(), 0, "evaluate", "evaluateExecuteCount")

            CommonUtils.logWithIds("[evaluation] check count:", count, Log.VERBOSE, "EvaluateUtils")

            if (count >= 30) {
                val message: String = activity.getString(R.string.evaluate_start_app)
                val title: String = activity.getString(R.string.notice)
                val positiveLabel: String = activity.getString(R.string.evaluate_button_positive)
                val negativeLabel: String = activity.getString(R.string.evaluate_button_negative)
                val clickListner = DialogClickListener(activity, 7)
                showYesNoDialog(
                    activity,
                    title,
                    message,
                    positiveLabel,
                    negativeLabel,
                    clickListner
                )
            }
        }
    }
}
