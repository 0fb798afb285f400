/*
 * Handles button clicks on a permission dialog for one activity. The constructor used sets the
 * kind: the (activity, next) argument order gives kind 0, and the (next, activity) order gives
 * kind 1. In kind 0 the negative button opens the app's notification settings and any other button
 * runs next. In kind 1 the positive button runs next and any other button opens the app details
 * screen. Kind 1 then records that the alarm permission dialog was shown and dismisses the dialog.
 */
package app.dialog3

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import app.base.BaseActivity
import app.dispatch2.CallbackLambda
import app.mail.sync2.ActivityResultCallbackAdapter
import app.mail.util2.MailUtils
import app.preference.PreferenceUtils
import app.result.TiaraPageInfo
import app.ui.compose.DispatchingAction
import mail.sync4.MailHelper

class PermissionDialogClickListener : DialogInterface.OnClickListener {

    @JvmField
    val kind: Int
    @JvmField
    val activity: BaseActivity
    @JvmField
    val next: () -> Any?

    constructor(
        activity: BaseActivity,
        next: DispatchingAction
    ) {
        kind = 0
        this.activity = activity
        this.next = next
    }

    constructor(
        next: DispatchingAction,
        activity: BaseActivity
    ) {
        kind = 1
        this.next = next
        this.activity = activity
    }

    override fun onClick(di: DialogInterface, i: Int) {
        when (kind) {
            // Kind 0 neither sets the shown flag nor dismisses the dialog.
            0 -> {
                // Negative button opens the app's notification settings
                if (i == DialogInterface.BUTTON_NEGATIVE) {
                    // next is wrapped in a CallbackLambda of kind 2, and that wrapper receives the
                    // settings screen's activity result below.
                    val callback = CallbackLambda(
                        2,
                        next
                    )

                    val tiaraStatics = MailHelper.getTaskManager()
                    val tiaraInfo = TiaraPageInfo(
                        null,
                        "\uC2DC\uC2A4\uD15C_\uC54C\uB9BC_\uC138\uBD80\uC124\uC815",
                        "system"
                    )
                    // The page is tracked before the settings screen is launched.
                    tiaraStatics.trackPage(tiaraInfo)

                    val intent = Intent()
                    intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
                    // EXTRA_APP_PACKAGE names this app, so the notification settings open for it.
                    intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.packageName)
                    activity.launchForResult(intent, androidx.activity.result.ActivityResultCallback<androidx.activity.result.ActivityResult> { callback.invoke(it) })
                } else {
                    next()
                }
            }

            else -> {
                // Positive button continues; otherwise open the app details settings
                if (i == DialogInterface.BUTTON_POSITIVE) {
                    next()
                } else {
                    val intent = Intent()
                    intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                    val uri = Uri.fromParts("package", activity.packageName, null)
                    intent.data = uri
                    // resolveActivity returns null when no installed activity handles the details
                    // intent. In that case next runs at once, so the flow still goes on.
                    val resolveInfo = intent.resolveActivity(
                        activity.packageManager
                    )
                    if (resolveInfo != null) {
                        activity.launchForResult(
                            intent,
                            ActivityResultCallbackAdapter(0, next)
                        )
                    } else {
                        next()
                    }
                }

                // This runs after both branches, so the flag is set even when the positive button
                // was pressed.
                PreferenceUtils.putBoolean(activity, "permission_alarm_shown", true)
                MailUtils.dismissSafely(di)
            }
        }
    }
}
