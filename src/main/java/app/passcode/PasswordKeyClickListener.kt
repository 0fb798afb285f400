/*
 * Handles presses on the passcode keypad (type 0) and on a control that opens a confirm dialog
 * (other types). Keys are told apart by their view tag. "cancel" clears the entry and the wrong
 * count and requests a reset, and "del" drops the last digit. Any other tag is appended until
 * passwordLength is reached, and the full entry is then checked by the activity.
 */
package app.passcode

import android.view.View
import dialog.DialogClickListener
import dialog.showResourceConfirmDialog
import net.daum.android.mail.R

class PasswordKeyClickListener(private val owner: BasePasswordActivity, private val type: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        val owner: BasePasswordActivity = this.owner
        when (type) {
            0 -> {
                // Every keypad view needs a String tag; a null view or another tag type throws.
                val key: String = v!!.getTag() as String
                if ("cancel" == key) {
                    owner.enteredPassword = ""
                    owner.wrongCount = 0
                    owner.onResetRequested()
                } else if ("del" == key) {
                    if (owner.enteredPassword.length > 0) {
                        // Example: "123" becomes removeRange(2, 3), leaving "12".
                        owner.enteredPassword = owner.enteredPassword.removeRange((owner.enteredPassword.length - 1), owner.enteredPassword.length).toString()
                        owner.updateDots(owner.enteredPassword)
                    }
                } else if (owner.enteredPassword.length < owner.passwordLength) {
                    owner.enteredPassword = owner.enteredPassword + key
                    owner.updateDots(owner.enteredPassword)
                    if (owner.enteredPassword.length == owner.passwordLength) {
                        val correct: Boolean = owner.checkPassword(owner.enteredPassword)

                        // 올바른 패스워드가 아닐 경우 전체 초기화해서 다시 입력을 받음
                        if (!correct) {
                            // A wrong entry is cleared so the next key starts a new attempt.
                            owner.enteredPassword = ""
                        }
                    }
                }
            }
            else -> {
                // PasswordDialogLambda type 1 stores the shown dialog on the owner, and
                // CONFIGURE_BUILDER enables the dialog's checkbox before it is built.
                showResourceConfirmDialog(owner, R.string.password_popup_message, R.string.password_popup_sub_message, { PasswordDialogLambda(owner, 1).invoke(it) }, { PasswordActionLambda.CONFIGURE_BUILDER.invoke(it) }, DialogClickListener(owner, 11))
            }
        }
    }
}
