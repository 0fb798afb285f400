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
                // -1 is DialogInterface.BUTTON_POSITIVE; any other button only dismisses without
                // calling next. Kind 0 calls next for every button and never dismisses.
                if (i == -1) {
                    next()
                }
                MailUtils.dismissSafely(di)
            }
        }
    }
}
