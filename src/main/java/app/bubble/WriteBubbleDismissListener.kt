package app.bubble

import android.content.DialogInterface
import net.daum.android.mail.common.ui.bubble.view.WriteBubble

// Puts the bubble back into mode 1 once the dialog is dismissed.
class WriteBubbleDismissListener(val bubble: WriteBubble, val variant: Int) : DialogInterface.OnDismissListener {

    /**
     * The dialog argument is not used; dismissing it only switches the bubble to mode 1.
     */
    override fun onDismiss(dialog: DialogInterface?) {
        when (variant) {
            0 -> bubble.setMode(1)
            else -> bubble.setMode(1)
        }
    }
}
