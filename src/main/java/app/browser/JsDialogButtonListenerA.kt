/*
 * Answers a JavaScript dialog: a which of 0 confirms the JsResult and any other value cancels it,
 * while the clicked button and owner are ignored.
 */
package app.browser

import android.content.DialogInterface
import android.webkit.JsResult
import mail.sync4.MailHelper

class JsDialogButtonListenerA(
    private val owner: MailHelper,
    private val result: JsResult,
    private val which: Int
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, button: Int) {
        if (which == 0) result.confirm() else result.cancel()
    }
}
