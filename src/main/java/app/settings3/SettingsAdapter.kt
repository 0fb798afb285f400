/*
 * Builds the lock-settings list: an item with style 11, the password switch, the change-password
 * row, an optional fingerprint switch and a style-8 divider. The three row items are fields that
 * survive refreshes, so SettingClickListener can change their state in place and only call
 * notifyDataSetChanged. openSetPassword starts the password screen and hands its result to a
 * MultiCallback.
 */
package app.settings3

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.biometric.BiometricManager
import app.errors.SettingListAdapter
import app.folder.MultiCallback
import app.update.EnvManager
import net.daum.android.mail.R
import app.base.BaseAppCompatActivity
import app.interaction.SettingsItem
import net.daum.android.mail.password.SetPasswordActivity

class SettingsAdapter(context: Context) : SettingListAdapter(context) {
    val changePasswordItem = SettingsItem();
    val fingerprintItem = SettingsItem();
    val passwordItem = SettingsItem();

    override fun refresh() {
        // Clears the inherited list. The local list below shadows that name until this.items is
        // filled from it at the end.
        items.clear()
        val items = ArrayList<SettingsItem>()
        val itemConfig = SettingsItem()
        itemConfig.style = 11
        itemConfig.title = "normal"
        itemConfig.type = 13
        items.add(itemConfig)
        passwordItem.style = 3
        passwordItem.title = resources.getString(R.string.setting_use_password)
        passwordItem.checked = EnvManager.getInstance().isPasswordEnabled
        passwordItem.clickListener = SettingClickListener(this,0)
        items.add(passwordItem)
        changePasswordItem.style = 1
        changePasswordItem.title = resources.getString(R.string.setting_change_password)
        // The change-password and fingerprint rows are enabled and clickable only while a password
        // is set.
        changePasswordItem.enabled = EnvManager.getInstance().isPasswordEnabled
        changePasswordItem.clickable = EnvManager.getInstance().isPasswordEnabled
        changePasswordItem.clickListener = SettingClickListener(this,1)
        items.add(changePasswordItem)

        val status = BiometricManager.from(context).canAuthenticate(DEFAULT_FLAGS)
        // The fingerprint row is added only when canAuthenticate returns 0 or 11. Any other
        // status, for example 1, omits it, while fingerprintItem keeps whatever state it already
        // had.
        if (status != 0 && status != 11) {
            // skip
        } else {
            fingerprintItem.style = 3
            fingerprintItem.title = resources.getString(R.string.setting_use_finger_password)
            fingerprintItem.enabled = EnvManager.getInstance().isPasswordEnabled
            fingerprintItem.checked = EnvManager.getInstance().isFingerprintLockEnabled
            fingerprintItem.clickable = EnvManager.getInstance().isPasswordEnabled
            fingerprintItem.clickListener = SettingClickListener(this,2)
            items.add(fingerprintItem)
        }

        val divider = SettingsItem()
        divider.style = 8
        items.add(divider)
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    fun openSetPassword() {
        // Throws ClassCastException unless the adapter was built with a BaseAppCompatActivity
        // context.
        val context : BaseAppCompatActivity = this.context as BaseAppCompatActivity;
        val activity = context as Activity
        val intent = Intent(activity, SetPasswordActivity::class.java)
        // SINGLE_TOP with CLEAR_TOP reuses an existing SetPasswordActivity in the task and clears
        // the activities above it, instead of stacking a new one.
        intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP
        context.launchForResult(intent, MultiCallback(this,2))
    }

    companion object {
        /**
         * The same mask refresh uses to decide whether the fingerprint row appears.
         */
        private const val DEFAULT_FLAGS = BiometricManager.Authenticators.BIOMETRIC_STRONG
    }
}
