/*
 * Registers a new app password, or changes it once the current one is confirmed, by moving through
 * entry stages inside checkPassword. passwordChanged comes from the intent and decides whether the
 * current password must be checked first. inChangingState marks that check as passed, and
 * tempPassword holds the first entry of the new password until it is repeated. updateDots turns
 * the same state into titles. All three values survive recreation through the saved instance
 * state. Both outcomes return resultIntent, which carries passwordChanged back to the caller.
 */
package net.daum.android.mail.password

import android.content.Intent
import android.os.Bundle
import app.passcode.BasePasswordActivity
import app.preference.PreferenceUtils
import app.update.EnvManager
import net.daum.android.mail.R

class SetPasswordActivity : BasePasswordActivity() {
    private var passwordChanged: Boolean = false
    private var inChangingState: Boolean = false
    private val resultIntent: Intent = Intent()
    private var tempPassword: String  = ""

    override fun setUpListeners() {
    }

    override fun onResetRequested() {
        finishWithResultIntent(RESULT_CANCELED, resultIntent)
        finish()
    }

    override fun checkPassword(enteredPass: String): Boolean {
        // Change mode, first stage: a correct current password clears the pad and the counter and
        // moves on. Like every path here, this returns false.
        if (passwordChanged && !inChangingState) {//checkCurrentPassword
            if (PreferenceUtils.getString(EnvManager.getInstance().application!!, "password", "") == enteredPass) {
                inChangingState = true
                enteredPassword = ""
                wrongCount = 0
                updateDots("")
            } else {
                onWrongPassword()
            }
            return false
        } else if (tempPassword == "") {//setPassword
            tempPassword = enteredPass
            updateDots("")
        } else if (tempPassword.isNotEmpty() && tempPassword == enteredPass) { //setPassword
            PreferenceUtils.putString(EnvManager.getInstance().application!!, "password", enteredPass)
            finishWithResultIntent(RESULT_OK, resultIntent)
            finish()
        } else {//re- set password
            updateDots("")
            onWrongPassword()
        }
        return false
    }

    override fun updateDots(entered: String) {
        super.updateDots(entered)
        // wrongCount is checked first, so after a miss only the subtitle changes and the title
        // from the current stage stays.
        if (wrongCount > 0) {
            setSubTitle(R.string.password_wrong)
        } else if (passwordChanged && !inChangingState)
            passwordTitle.text = getString(R.string.password_title_confirm_current_password)
        else if (tempPassword.isNotEmpty()) {
            passwordTitle.text = getString(R.string.password_title_confirm_password)
            setSubTitle(R.string.password_enter_password_confirm)
        } else {
            passwordTitle.text = getString(R.string.password_title_register_password)
            setSubTitle(R.string.password_enter_password)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // A missing intent or extra means plain registration without checking a current password.
        passwordChanged = intent?.getBooleanExtra("passwordChanged", false) ?: false
        resultIntent.putExtra("passwordChanged", passwordChanged)
        finishWithResultIntent(RESULT_CANCELED, resultIntent)
        super.onCreate(savedInstanceState)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        passwordChanged = savedInstanceState.getBoolean("passwordChanged")
        inChangingState = savedInstanceState.getBoolean("inChangingState")
        // A missing string restores as empty, which puts the screen back at the first-entry stage.
        tempPassword = savedInstanceState.getString("tempPassword") ?: ""
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("passwordChanged", passwordChanged)
        outState.putBoolean("inChangingState", inChangingState)
        // Keeping tempPassword means a screen recreated between the first and second entry still
        // waits for the confirmation.
        outState.putString("tempPassword", tempPassword)

    }

}
