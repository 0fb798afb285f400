package app.dialog3

import android.content.DialogInterface
import app.mail.util2.MailUtils

class ReminderWarningClickListener(
    @JvmField val kind: Int,
    @JvmField val next: () -> Unit
) : DialogInterface.OnClickListener {

    override fun onClick(di: DialogInterface, i: Int) {
        when (kind) {
            0 -> next()
            else -> {
                // Any button but the positive one only dismisses without
                // calling next. Kind 0 calls next for every button and never dismisses.
                if (i == DialogInterface.BUTTON_POSITIVE) {
                    next()
                }
                MailUtils.dismissSafely(di)
            }
        }
    }
}
