package dialog

import app.text.ResourceText
import app.text.UiText
import net.daum.android.mail.R

object DialogTexts {
    /** The text of an alert's default (confirm) button, as the login screens' dialogs show it. */
    @JvmStatic
    fun defaultButtonText(): UiText = ResourceText(R.string.dialog_ok)
}
