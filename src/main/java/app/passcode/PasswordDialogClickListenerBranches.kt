package app.passcode

import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.provider.Settings
import app.util.MailUtils
import net.daum.android.mail.password.PasswordActivity

/**
 * The branch of [PasswordDialogClickListener] that nothing in the program creates (every type
 * other than 0: open the device's biometric enrolment), moved unchanged.
 */
internal class PasswordDialogClickListenerBranches(private val activity: PasswordActivity, private val type: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        val intent: Intent

        val activity: PasswordActivity = this.activity
        when (type) {
            else -> {
                val apiLevel: Int = Build.VERSION.SDK_INT
                // Picks the enrollment screen by API level: biometric enrollment from 30,
                // fingerprint enrollment from 28, and general security settings below that.
                if (apiLevel >= 30) {
                    // for Android R and above, opens biometric enrollment
                    intent = Intent(Settings.ACTION_BIOMETRIC_ENROLL)
                    intent.putExtra(Settings.EXTRA_BIOMETRIC_AUTHENTICATORS_ALLOWED, 255)
                } else if (apiLevel >= 28) {
                    // for Android P & Q, opens fingerprint enrollment
                    intent = Intent(Settings.ACTION_FINGERPRINT_ENROLL)
                } else {
                    intent = Intent(Settings.ACTION_SECURITY_SETTINGS)
                }
                activity.startActivity(intent)
                MailUtils.cacheFlag = false
            }
        }
    }
}
