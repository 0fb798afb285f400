/*
 * Runs a four-digit passcode prompt and leaves the password check and reset handling to subclasses
 * through checkPassword, setUpListeners and onResetRequested. onCreate inflates the binding,
 * collects the four digit indicators in order, routes every keypad button through one shared click
 * listener and the reset button through a second one, then lets the subclass add its own
 * listeners. enteredPassword and wrongCount are shared state: the back key, a back press and a new
 * intent clear them, saved-instance state carries them across recreation, and onResume redraws the
 * dots from enteredPassword.
 */
package app.passcode

import android.app.Activity
import app.ui.LogHelper
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.os.VibrationEffect
import android.os.VibratorManager
import android.view.KeyEvent
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.datastore.preferences.protobuf.CutoutUtils
import app.base.BaseAppCompatActivity
import app.folder.AppUtils
import app.preference.PreferenceUtils
import androidx.core.content.res.ResourcesCompat
import app.ui.Logger2
import app.ui.binding.PasswordBinding
import app.ui.model.NotModifiedException
import app.update.EnvManager
import app.mail.util2.MailUtils
import net.daum.android.mail.R

abstract class BasePasswordActivity : BaseAppCompatActivity() {
    companion object {
        const val defaultCode = 0
    }

    lateinit var binding: PasswordBinding
    lateinit var pass1: TextView
    lateinit var pass2: TextView
    lateinit var pass3: TextView
    lateinit var pass4: TextView
    lateinit var keyPad0: Button
    lateinit var keyPad1: Button
    lateinit var keyPad2: Button
    lateinit var keyPad3: Button
    lateinit var keyPad4: Button
    lateinit var keyPad5: Button
    lateinit var keyPad6: Button
    lateinit var keyPad7: Button
    lateinit var keyPad8: Button
    lateinit var keyPad9: Button
    lateinit var keyPadDel: ImageButton
    lateinit var keyPadCancel: Button
    lateinit var resetAccountButton: View
    lateinit var passwordConfirmLayer: LinearLayout
    lateinit var passwordTitle: TextView
    lateinit var passwordSubTitle: TextView
    /**
     * Stays null when the service lookup in onCreate fails or returns something other than a
     * VibratorManager, and onWrongPassword then skips vibrating.
     */
    var vibratorManager: VibratorManager? = null
    var dialog: Dialog? = null
    /**
     * Matches the four indicator views added to passDigitViews in onCreate.
     */
    val passwordLength = 4
    var wrongCount = 0
    var enteredPassword = ""
    val passDigitViews = ArrayList<TextView>()
    /**
     * Built during construction with this activity and 0, and shared by all twelve keypad buttons;
     * the reset button gets its own listener built with 1.
     */
    val clickListener = PasswordKeyClickListener(this, 0)

    /**
     * Yields 0 when CutoutUtils.usesLegacySystemUiFlags() is true, otherwise 1.
     */
    override val fullscreenFlags: Long
        get() = if (CutoutUtils.usesLegacySystemUiFlags()) 0L else 1L

    /**
     * The preference is written before leaving, so the next launch sees the passcode turned off;
     * the !! throws if EnvManager has no application set.
     */
    fun disablePasswordAndFinish() {
        PreferenceUtils.putBoolean(EnvManager.getInstance().application!!, "usePassword", false)
        dialog?.let { MailUtils.dismissIfShowing(it) }
        setResultCode(Activity.RESULT_OK)
        AppUtils.goHome(this, null, false, false)
        finish()
    }

    /**
     * Final, so every subclass gets the same reset of input and failure count before its
     * onResetRequested runs.
     */
    final override fun handleOnBackPress() {
        super.handleOnBackPress()
        enteredPassword = ""
        wrongCount = 0
        onResetRequested()
    }

    abstract fun setUpListeners()
    abstract fun onResetRequested()

    /**
     * Counts the failure, vibrates for 300 ms when a vibrator is available, shakes the indicator
     * row and empties the dots; enteredPassword itself is not changed here.
     */
    fun onWrongPassword() {
        wrongCount++
        vibratorManager?.defaultVibrator?.vibrate(VibrationEffect.createOneShot(300L, -1))

        val animation: Animation = AnimationUtils.loadAnimation(this, R.anim.shake)
        passwordConfirmLayer.startAnimation(animation)

        updateDots("")
    }

    abstract fun checkPassword(password: String): Boolean

    fun setResetButtonVisible(isVisible: Boolean) {
        resetAccountButton.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    fun setSubTitle(@StringRes titleResId: Int) {
        passwordSubTitle.text = getString(titleResId)
    }

    /**
     * Fills indicator i when entered has more than i characters; for "12" the first two dots are
     * filled, the last two unfilled, and the content description is formatted with 2.
     */
    open fun updateDots(entered: String) {
        val size = passDigitViews.size
        for (i in 0 until size) {
            passDigitViews[i].setBackgroundResource(if (entered.length > i) R.drawable.pass_check_bg_fill else R.drawable.pass_check_bg_unfill)
        }

        val formatted = String.format(getString(R.string.accessibility_passkey_field_count), entered.length)
        passwordConfirmLayer.contentDescription = formatted
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val inflater = layoutInflater
        binding = PasswordBinding.inflate(inflater)
        setBindingContent(binding)

        // Starts at 1, the value of Activity.RESULT_FIRST_USER; disablePasswordAndFinish replaces
        // it with RESULT_OK.
        setResultCode(1)
        pass1 = binding.pass1
        pass2 = binding.pass2
        pass3 = binding.pass3
        pass4 = binding.pass4
        keyPad0 = binding.keypadLayer.keyPad0
        keyPad1 = binding.keypadLayer.keyPad1
        keyPad2 = binding.keypadLayer.keyPad2
        keyPad3 = binding.keypadLayer.keyPad3
        keyPad4 = binding.keypadLayer.keyPad4
        keyPad5 = binding.keypadLayer.keyPad5
        keyPad6 = binding.keypadLayer.keyPad6
        keyPad7 = binding.keypadLayer.keyPad7
        keyPad8 = binding.keypadLayer.keyPad8
        keyPad9 = binding.keypadLayer.keyPad9
        keyPadDel = binding.keypadLayer.keyPadDel
        keyPadCancel = binding.keypadLayer.keyPadCancel
        resetAccountButton = binding.resetAccountButton
        passwordConfirmLayer = binding.passwordConfirmLayer
        passwordTitle = binding.passwordTitle
        passwordSubTitle = binding.passwordSubTitle

        // Insertion order decides which dot each index in updateDots fills, so pass1 must come
        // first.
        passDigitViews.add(pass1)
        passDigitViews.add(pass2)
        passDigitViews.add(pass3)
        passDigitViews.add(pass4)

        // getFont can return null, in which case the keypad buttons get a null typeface.
        val regularFont: Typeface? = ResourcesCompat.getFont(this, R.font.roboto_t)
        keyPad0.setOnClickListener(clickListener)
        keyPad1.setOnClickListener(clickListener)
        keyPad2.setOnClickListener(clickListener)
        keyPad3.setOnClickListener(clickListener)
        keyPad4.setOnClickListener(clickListener)
        keyPad5.setOnClickListener(clickListener)
        keyPad6.setOnClickListener(clickListener)
        keyPad7.setOnClickListener(clickListener)
        keyPad8.setOnClickListener(clickListener)
        keyPad9.setOnClickListener(clickListener)
        keyPadDel.setOnClickListener(clickListener)
        keyPadCancel.setOnClickListener(clickListener)
        keyPad0.typeface = regularFont
        keyPad1.typeface = regularFont
        keyPad2.typeface = regularFont
        keyPad3.typeface = regularFont
        keyPad4.typeface = regularFont
        keyPad5.typeface = regularFont
        keyPad6.typeface = regularFont
        keyPad7.typeface = regularFont
        keyPad8.typeface = regularFont
        keyPad9.typeface = regularFont
        resetAccountButton.setOnClickListener(PasswordKeyClickListener(this, 1))
        // Runs after the base listeners are set, so a subclass that sets a listener on the same
        // view replaces the base one.
        setUpListeners()

        // The vibrator manager is optional; lookup failures are only logged
        var manager: VibratorManager? = null
        try {
            val systemService = getSystemService(Context.VIBRATOR_MANAGER_SERVICE)
            if (systemService is VibratorManager) {
                manager = systemService
            }
        } catch (e: Throwable) {
            // NotModifiedException is logged with its message only; any other Throwable is logged
            // with the throwable itself.
            if (e is NotModifiedException) {
                LogHelper.logWithPrefix("tryOrNull ", e.localizedMessage, "extension")
            } else {
                Logger2.error("extension", "tryOrNull", e)
            }
        }
        vibratorManager = manager
    }

    /**
     * Only KEYCODE_BACK is consumed here, getting the same reset as handleOnBackPress; every other
     * key goes to the superclass.
     */
    final override fun onKeyDown(keyCode: Int, keyEvent: KeyEvent): Boolean {
        val handled = keyCode == KeyEvent.KEYCODE_BACK
        if (handled) {
            enteredPassword = ""
            wrongCount = 0
            onResetRequested()
        }

        return handled || super.onKeyDown(keyCode, keyEvent)
    }

    /**
     * The dots are not redrawn here; the onResume that follows redraws them from the cleared
     * enteredPassword.
     */
    final override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        enteredPassword = ""
        wrongCount = 0
    }

    /**
     * getInt yields 0 when the key is absent, and a missing password string becomes "".
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        wrongCount = savedInstanceState.getInt("wrongCount")
        val password = savedInstanceState.getString("enteredPassword")
        enteredPassword = password ?: ""
    }

    /**
     * Runs after onRestoreInstanceState, so the dots reflect any restored input.
     */
    override fun onResume() {
        super.onResume()
        updateDots(enteredPassword)
    }

    /**
     * The keys must match those read in onRestoreInstanceState, or the restored values fall back
     * to 0 and "".
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("wrongCount", wrongCount)
        outState.putString("enteredPassword", enteredPassword)
    }
}
