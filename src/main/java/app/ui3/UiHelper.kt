package app.ui3

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import app.base.AuthDialogClickListener
import app.base.BaseAppCompatActivity
import app.preference.PreferenceUtils
import dialog.CustomDialogBuilder
import net.daum.android.mail.R

/**
 * Dialog helpers shared by the list screen and the settings.
 */
object UiHelper {

    /**
     * Tells the user that the system restricts the app in the background and offers the app's
     * system settings page. Nothing is shown once the user chose "don't show again"
     * ("dontShowDialogAboutBackgroundRunningSettingWarn"), or without an app screen to show it on.
     * The buttons go to AuthDialogClickListener kind 1: right opens the settings page, center
     * stores the flag, every button closes the dialog.
     */
    @JvmStatic
    fun showBackgroundRestrictDialog(context: Context) {
        if (PreferenceUtils.getBoolean(context, "dontShowDialogAboutBackgroundRunningSettingWarn", false)) {
            return
        }
        val activity = context as? BaseAppCompatActivity ?: return
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null))
        val builder = CustomDialogBuilder(activity)
        builder.setTitle(R.string.dialog_title_background_restrict)
        builder.setMessage(R.string.dialog_message_background_restrict)
        builder.leftButtonText = context.getString(R.string.cancel)
        builder.centerButtonText = context.getString(R.string.dontshow)
        builder.rightButtonText = context.getString(R.string.dialog_button_app_setting)
        builder.cancelClickListener = AuthDialogClickListener(activity, intent, context, 1)
        activity.showDialog(builder.createDefaultDialog())
    }
}
