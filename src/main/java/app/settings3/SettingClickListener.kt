/*
 * Handles taps on the lock-settings rows built by SettingsAdapter.refresh. It writes the password
 * and fingerprint preferences and changes the SettingsItem objects the adapter keeps as fields,
 * then asks the adapter to redraw. Turning a switch off takes effect at once. Turning the password
 * on opens a confirm dialog whose buttons go to a DialogClickListener holding the adapter. Turning
 * fingerprint on first asks BiometricManager whether authentication is possible.
 */
package app.settings3

import android.app.Activity
import android.view.View
import androidx.biometric.BiometricManager
import app.preference.PreferenceUtils
import mail.sync4.MailHelper
import app.ui.LogUtils
import app.ui.Logger2
import app.ui.model.NotModifiedException
import app.update.EnvManager
import callback.DialogItemCallback
import dialog.DialogClickListener
import dialog.showResourceConfirmDialog
import net.daum.android.mail.R
import app.interaction.SettingsItem

/**
 * kind picks the row: 0 is the password switch, 1 the change-password row, and any other value the
 * fingerprint switch. The row's SettingsItem is read from view.tag.
 */
class SettingClickListener(private val adapter: SettingsAdapter, private val kind: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when(kind){
            0 -> {
                // The row view's tag must be a SettingsItem, or this cast throws
                // ClassCastException.
                val item = view.tag as SettingsItem
                // Turning the password off also disables the change-password and fingerprint rows,
                // matching refresh, where both are enabled only while a password is set. If the
                // fingerprint lock is on, it is cleared too.
                if(item.checked) {
                    item.checked = !item.checked
                    // application is forced non-null with !!, so this throws if EnvManager has no
                    // application.
                    PreferenceUtils.putBoolean(EnvManager.getInstance().application!!, "usePassword", false)
                    val passwordItem = adapter.changePasswordItem
                    passwordItem.enabled = false
                    passwordItem.clickable = false
                    val fingerItem = adapter.fingerprintItem
                    fingerItem.clickable = false
                    fingerItem.enabled = false

                    if (EnvManager.getInstance().isFingerprintLockEnabled) {
                        PreferenceUtils.putBoolean(EnvManager.getInstance().application!!, "useFingerPrintPassword", false)
                        fingerItem.checked = false
                    }

                    adapter.notifyDataSetChanged()
                } else {
                    // This branch writes no preference and leaves the item unchecked; the context
                    // must be an Activity for the cast.
                    showResourceConfirmDialog(adapter.context as Activity, R.string.setting_use_password, R.string.setting_noti_preview_off_warn, null, SettingBuilderConfigurer.PREVIEW_OFF_WARN,  DialogClickListener(adapter, 16))
                }
            }
            1 -> {
                // Ignored while the row is disabled, which refresh sets whenever no password is
                // enabled.
                if ((view.tag as SettingsItem).enabled) {
                    adapter.openSetPassword()
                }
            }
            else -> {
                val item = view.tag as SettingsItem
                if (item.checked) {
                    item.checked = !item.checked
                    PreferenceUtils.putBoolean(EnvManager.getInstance().application!!, "useFingerPrintPassword", false)
                    adapter.notifyDataSetChanged()
                } else {
                    // An event is sent through MailHelper's task manager before biometric
                    // availability is checked.
                    MailHelper.getTaskManager().sendEvent(adapter.context as Activity, "\uc9c0\ubb38\uc7a0\uae08_\ucf1c\uae30")

                    // Stays null if canAuthenticate throws. The throwable is logged and swallowed,
                    // and a null status falls through to turning the lock on.
                    var status: Int? = null
                    try {
                        // Passes the literal 15 here, while refresh passes BIOMETRIC_STRONG.
                        status = BiometricManager.from(adapter.context).canAuthenticate(15)
                    } catch (ex: Throwable) {
                        if (ex is NotModifiedException) {
                            LogUtils.log("tryOrNull ", ex.localizedMessage, "extension")
                        } else {
                            Logger2.error("extension", "tryOrNull", ex)
                        }
                    }


                    // Status 11 shows the add-fingerprint dialog and returns before any preference
                    // or checked change, so the switch stays off. Any other status, including
                    // null, turns the lock on below.
                    if (status == 11) {
                        showResourceConfirmDialog(adapter.context as Activity, R.string.title_fingerprint, R.string.no_fingerprint_add_one, null, SettingBuilderConfigurer.FINGERPRINT_ADD_WARN, DialogItemCallback(16, adapter, item))
                        return
                    }
                    PreferenceUtils.putBoolean(EnvManager.getInstance().application!!, "useFingerPrintPassword", true)
                    item.checked = !item.checked
                    adapter.notifyDataSetChanged()
                }
            }
        }
    }
}
