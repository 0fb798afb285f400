/*
 * Editor action listener for the outgoing setup fields that starts checkAndConnect from the
 * keyboard.
 */
package account.login

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import net.daum.android.mail.login.account.setting.AccountManualSettingOutgoingActivity

class OutgoingEditorActionListener(
    private val activity: AccountManualSettingOutgoingActivity,
    private val mode: Int
) : TextView.OnEditorActionListener {

    override fun onEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // Mode 0 returns false for actions it ignores, so the editor keeps its default handling.
        // Any other mode connects on every action, whatever its id, and consumes it.
        if (mode == 0) {
            // "Next" only connects when authentication is not checked.
            if (actionId != EditorInfo.IME_ACTION_DONE &&
                (activity.authChk.isChecked || actionId != EditorInfo.IME_ACTION_NEXT)
            ) {
                return false
            }
            activity.checkAndConnect()
            return true
        }
        activity.checkAndConnect()
        return true
    }
}
