package net.daum.android.mail.password

import android.content.Intent
import android.os.Build
import android.text.TextUtils
import android.util.Log
import androidx.biometric.BiometricFragment
import androidx.biometric.n_2
import androidx.biometric.o0_2
import androidx.biometric.s_2
import androidx.biometric.u_2
import androidx.biometric.v_2
import androidx.biometric.y_2
import androidx.datastore.preferences.protobuf.h_2
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.a_2
import app.compat.CompatWrapper
import app.dispatch3.MainThreadExecutor
import app.passcode.PasswordActivity2
import app.passcode.PasswordDialogClickListener
import app.preference.PreferenceUtils
import app.ui.Logger2
import app.update.EnvManager
import com.bumptech.glide.d_2
import crypto.CryptoObjectFactory
import dialog.CustomDialogBuilder
import lifecycle.ViewModelProviderStore
import lock.LockState
import net.daum.android.mail.R

/**
 * Lock screen that checks the stored passcode and, when fingerprint lock is enabled, starts a
 * biometric prompt on every resume.
 */
class PasswordActivity : PasswordActivity2() {
    companion object {
        @JvmStatic
        fun showFingerprintDialog(pa: PasswordActivity, message: String) {
            CustomDialogBuilder(pa).apply {
                setTitle(R.string.title_fingerprint)
                messageText = message
                setLeftButtonText(R.string.cancel)
                setRightButtonText(R.string.dialog_button_ok)
                cancelClickListener = PasswordDialogClickListener(pa, 0)
            }.createDefaultDialog().show()
        }
    }

    override fun getFullscreenFlags(): Long {
        return if (h_2.i()) 0L else 3L
    }

    override fun setUpListeners() {
        passwordTitle.setText(R.string.password_title_enter_password)
    }

    override fun onResetRequested() {
        Logger2.info("PASSWORD", "PasswordActivity processCancel")
        // Result code 1 is set before the home intent is launched, so the caller sees the reset
        // even though the user lands on the home screen.
        finishWithResultCode(1)
        val intent = Intent(Intent.ACTION_MAIN)
        intent.addCategory(Intent.CATEGORY_HOME)
        intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent)
    }

    override fun checkPassword(enteredPass: String): Boolean {
        // The comparison is exact and case-sensitive against the "password" preference.
        return if (enteredPass.equals(PreferenceUtils.getString(EnvManager.getInstance().application, "password", ""), ignoreCase = false)) {
            Logger2.debug(4, "PASSWORD", "PasswordActivity release Button Pressed -> finish")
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
        // After three wrong entries the reset button appears. One or two wrong entries only change
        // the subtitle.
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
        // The session flag is cleared only when the activity is really finishing, not on a pause
        // that is followed by a resume.
        if (isFinishing) {
            LockState.sessionFlag = false
        }
    }

    override fun onResume() {
        super.onResume()
        if (EnvManager.getInstance().isFingerprintLockEnabled) {
            val callback = v_2(this, 1)

            // Prompt info: title and negative button text are required
            val builder = u_2()
            // The builder is reset field by field, then given two strings from resources. The
            // checks below throw from onResume if either string is empty.
            builder.a = null
            builder.b = null
            builder.c = null
            builder.d = null
            builder.e = true
            builder.f = false
            builder.g = 0
            builder.a = getString(R.string.title_fingerprint)
            builder.d = getString(R.string.cancel)
            if (TextUtils.isEmpty(builder.a)) {
                throw IllegalArgumentException("Title must be set and non-empty.")
            }
            if (!d_2.W(0)) {
                throw IllegalArgumentException(
                    "Authenticator combination is unsupported on API " + Build.VERSION.SDK_INT + ": " + 0.toString()
                )
            }
            if (TextUtils.isEmpty(builder.d)) {
                throw IllegalArgumentException("Negative text must be set and non-empty.")
            }
            TextUtils.isEmpty(builder.d)
            // The prompt info handed to the fragment is a separate instance that copies the
            // builder's two strings and repeats the same fixed values.
            val promptInfo = u_2()
            promptInfo.a = builder.a
            promptInfo.b = null
            promptInfo.c = null
            promptInfo.d = builder.d
            promptInfo.e = true
            promptInfo.f = false
            promptInfo.g = 0

            val executor = MainThreadExecutor()
            val prompt = CompatWrapper()
            val fragmentManager = supportFragmentManager
            // The executor and callback are stored on the shared view model, which the prompt
            // uses.
            val viewModel = ViewModelProviderStore(this).get(y_2::class.java) as y_2
            prompt.fragmentManager = fragmentManager
            if (viewModel != null) {
                viewModel.e = executor
                viewModel.f = callback
            }

            // Attach the biometric fragment if needed and start authentication
            if (fragmentManager == null) {
                Log.e("BiometricPromptCompat", "Unable to start authentication. Client fragment manager was null.")
            } else if (fragmentManager.L()) {
                Log.e("BiometricPromptCompat", "Unable to start authentication. Called after onSaveInstanceState().")
            } else {
                val manager = prompt.fragmentManager as FragmentManager
                // A fragment already registered under this tag is reused, so repeated resumes do
                // not add a second one. A new one is added and committed before it is used in this
                // same call.
                var fragment = manager.C("androidx.biometric.BiometricFragment") as BiometricFragment?
                if (fragment == null) {
                    fragment = BiometricFragment()
                    val transaction = a_2(manager)
                    transaction.d(0, fragment, "androidx.biometric.BiometricFragment", 1)
                    transaction.h(true)
                    manager.y(true)
                    manager.D()
                }
                val activity = fragment.activity
                if (activity == null) {
                    Log.e("BiometricFragment", "Not launching prompt. Client activity was null.")
                } else {
                    val fragmentViewModel = fragment.c
                    fragmentViewModel.g = promptInfo
                    var authenticators = promptInfo.g
                    // g is 0 and f is false, as set above, so authenticators becomes 255 here.
                    if (authenticators == 0) {
                        authenticators = if (promptInfo.f) 33023 else 255
                    }
                    // With authenticators equal to 255, the value-15 branch cannot run, so h is
                    // always null on this path.
                    if (Build.VERSION.SDK_INT < 30 && authenticators == 15) {
                        fragmentViewModel.h = CryptoObjectFactory.create()
                    } else {
                        fragmentViewModel.h = null
                    }
                    if (fragment.u()) {
                        fragment.c.l = fragment.getString(o0_2.confirm_device_credential_password)
                    } else {
                        fragment.c.l = null
                    }
                    if (fragment.u() && s_2.c(activity).a(255) != 0) {
                        fragment.c.o = true
                        fragment.w()
                    } else if (fragment.c.q) {
                        // Start is deferred by 600 ms on this branch.
                        fragment.b.postDelayed(n_2(fragment), 600L)
                    } else {
                        fragment.B()
                    }
                }
            }
        }
    }


}
