/*
 * Handles dialog button clicks on the password screen. For type 0, any button other than positive
 * finishes the activity, and other type codes do nothing.
 */
package app.passcode

import android.content.DialogInterface
import net.daum.android.mail.password.PasswordActivity

internal class PasswordDialogClickListener(private val activity: PasswordActivity, private val type: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        val activity: PasswordActivity = this.activity
        when (type) {
            0 -> if (which == DialogInterface.BUTTON_POSITIVE) {
                // 확인 버튼은 별도 처리 없음
            } else {
                activity.finish()
            }
        }
    }
}
