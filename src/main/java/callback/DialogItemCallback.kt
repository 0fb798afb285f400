package callback

import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.provider.Settings
import app.interaction.SettingsItem
import app.settings3.SettingsAdapter

/**
 * Button listener of a settings-item dialog. Kind 16 is the "no fingerprint enrolled" notice of
 * the fingerprint lock switch: the positive button opens the device's enrolment screen (biometric
 * enrolment from API 30, fingerprint enrolment from 28, the security settings below that). The
 * item itself stays unchecked.
 */
class DialogItemCallback(private val kind: Int, private val adapter: SettingsAdapter, private val item: SettingsItem) :
    DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (kind) {
            16 -> if (which == DialogInterface.BUTTON_POSITIVE) {
                val intent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    Intent(Settings.ACTION_BIOMETRIC_ENROLL).putExtra(Settings.EXTRA_BIOMETRIC_AUTHENTICATORS_ALLOWED, 255)
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    Intent(Settings.ACTION_FINGERPRINT_ENROLL)
                } else {
                    Intent(Settings.ACTION_SECURITY_SETTINGS)
                }
                adapter.context.startActivity(intent)
            }
        }
    }
}
