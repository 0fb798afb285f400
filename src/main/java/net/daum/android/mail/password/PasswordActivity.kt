/*
 * Lock screen that asks for the stored app password and, when fingerprint lock is enabled, also
 * offers a biometric prompt on each resume. checkPassword compares the entered digits with the
 * preference stored under password. A match finishes with RESULT_OK, and a miss goes through
 * onWrongPassword. updateDots then picks the subtitle and the reset button's visibility from
 * wrongCount. A reset finishes with result code 1 and opens the home screen. onPause clears
 * LockState.sessionFlag only once the activity is finishing.
 */
package net.daum.android.mail.password

import android.app.Activity
import android.util.Log
import android.content.Intent
import net.daum.android.mail.MailApplication
import androidx.core.content.ContextCompat
import android.widget.Toast
import androidx.biometric.BiometricPrompt
import androidx.datastore.preferences.protobuf.CutoutUtils
import app.passcode.BasePasswordActivity
import app.passcode.PasswordDialogClickListener
import app.preference.PreferenceUtils
import app.ui.Logger2
import app.update.EnvManager
import dialog.CustomDialogBuilder
import lock.LockState
import net.daum.android.mail.R

class PasswordActivity : BasePasswordActivity() {
    companion object {
        @JvmStatic
        fun showFingerprintDialog(pa: PasswordActivity, message: String) {
            CustomDialogBuilder(pa).apply {
                setTitle(R.string.title_fingerprint)
                this.message = message
                setLeftButtonText(R.string.cancel)
                setRightButtonText(R.string.dialog_button_ok)
                cancelClickListener = PasswordDialogClickListener(pa, 0)
            }.createDefaultDialog().show()
        }
    }

    /**
     * Being a getter, this asks CutoutUtils.usesLegacySystemUiFlags() again on every read rather
     * than fixing the value once.
     */
    override val fullscreenFlags: Long
        get() = if (CutoutUtils.usesLegacySystemUiFlags()) 0L else 3L

    override fun setUpListeners() {
        passwordTitle.setText(R.string.password_title_enter_password)
    }

    override fun onResetRequested() {
        Logger2.info("PASSWORD", "PasswordActivity processCancel")
        // Result code 1 differs from both RESULT_OK (-1) and RESULT_CANCELED (0). The home intent
        // then takes the user to the launcher instead of back into the app.
        finishWithResultCode(1)
        val intent = Intent(Intent.ACTION_MAIN)
        intent.addCategory(Intent.CATEGORY_HOME)
        intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent)
    }

    override fun checkPassword(enteredPass: String): Boolean {
        // The comparison is case-sensitive. The !! throws if EnvManager has no application set.
        return if (enteredPass.equals(PreferenceUtils.getString(EnvManager.getInstance().application!!, "password", ""), ignoreCase = false)) {
            Logger2.printLog(Log.INFO, "PASSWORD", "PasswordActivity release Button Pressed -> finish")
            finishWithResultCode(RESULT_OK)
            finish()
            true
        } else {
            onWrongPassword()
            false
        }
    }

    override fun updateDots(entered: String) {
        super.updateDots(entered)
        // Worked cases: with wrongCount 3 or more the reset button appears with the try-again
        // subtitle, with 1 or 2 only the wrong-password subtitle shows, and at 0 the plain prompt
        // returns.
        if (wrongCount > 2) {
            setResetButtonVisible(true)
            setSubTitle(R.string.password_wrong_try_again)
        } else if (wrongCount > 0) {
            setResetButtonVisible(false)
            setSubTitle(R.string.password_wrong)
        } else {
            setResetButtonVisible(false)
            setSubTitle(R.string.password_enter_password)
        }

    }

    override fun onPause() {
        super.onPause()
        // A pause without finishing, such as switching apps, leaves the session flag as it is.
        if (isFinishing) {
            LockState.sessionFlag = false
        }
    }

    override fun onResume() {
        super.onResume()
        // Only onAuthenticationSucceeded is overridden, so an error or the cancel button ends the
        // prompt without setting any result. Password entry still decides the outcome in that
        // case.
        if (EnvManager.getInstance().isFingerprintLockEnabled) {
            // On success the lock is released: result OK (-1) and the screen closes.
            val callback = object : BiometricPrompt.AuthenticationCallback() {
                override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                    Logger2.printLog(Log.DEBUG, "BaseAppCompatActivity", "[onAuthenticationSucceeded] result : " + result.authenticationType)
                    if (MailApplication.debugForceLog) Toast.makeText(applicationContext, "[DEBUG] Authentication Succeed!", Toast.LENGTH_SHORT).show()
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            }

            // Prompt info: title and negative button text are required
            val promptInfo = BiometricPrompt.PromptInfo.Builder()
                .setTitle(getString(R.string.title_fingerprint))
                .setNegativeButtonText(getString(R.string.cancel))
                .build()
            BiometricPrompt(this, ContextCompat.getMainExecutor(this), callback).authenticate(promptInfo)
        }
    }


}
