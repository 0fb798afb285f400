/*
 * Handles taps in the To/Cc/Bcc area of the compose screen, one action per instance. Kinds 0 and 1
 * both toggle the Cc menu, and 2 runs the activity's back handling. Kinds 3 to 5 focus the To, Cc
 * or Bcc field and hide the keyboard. Kind 6 opens the address book for the tapped add button. Any
 * other kind hides the keyboard and posts a DeferredUiAction with the clicked view 100 ms later.
 */
package app.write.attach

import android.content.Intent
import android.view.View
import app.folder.AppExecutor
import app.folder.MultiCallback
import app.result.TiaraAnalytics
import app.webview4.DeferredUiAction
import mail.sync4.MailHelper
import net.daum.android.mail.addressbook.AddressActivity
import net.daum.android.mail.write.view.WriteToCcBccView

class WriteToCcBccClickListener(
    private val ccBccView: WriteToCcBccView,
    private val kind: Int,
) : android.view.View.OnClickListener {
    override fun onClick(v: android.view.View) {
        when (kind) {
            0 -> ccBccView.toggleCcMenu()
            1 -> ccBccView.toggleCcMenu()
            2 -> ccBccView.activity.handleOnBackPress()
            3 -> {
                ccBccView.toEdit.requestFocus()
                ccBccView.activity.hideKeyboard()
            }
            4 -> {
                ccBccView.ccEdit.requestFocus()
                ccBccView.activity.hideKeyboard()
            }
            5 -> {
                ccBccView.bccEdit.requestFocus()
                ccBccView.activity.hideKeyboard()
            }
            6 -> {
                // The type follows the tapped view's id: 1 for the To button, 2 for the Cc button,
                // and 3 for any other view, including the Bcc button. The same number goes into
                // both the analytics event and the intent extra.
                val addressItemType =
                    if (v.id == ccBccView.toAddBtn.id) {
                        1
                    } else if (v.id == ccBccView.ccAddBtn.id) {
                        2
                    } else {
                        3
                    }

                val taskManager = MailHelper.getTaskManager()
                val params =
                    MailHelper.buildLinkedMap(Pair("주소록_진입_타입", addressItemType))
                val activity = ccBccView.activity
                taskManager.sendEvent(activity, "주소록_버튼", params)

                val intent = android.content.Intent(activity, AddressActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                intent.putExtra("addressItemType", addressItemType)
                activity.launchForResult(intent, MultiCallback(ccBccView, 4))
            }
            else -> {
                ccBccView.activity.hideKeyboard()
                AppExecutor.runMainDelayed(100L, DeferredUiAction(5, ccBccView, v))
            }
        }
    }
}
