/*
 * Routes a CompoundButton's checked change to one of four screens: the notification block-time
 * settings, the signature settings, the outgoing server form or the mail write view.
 */
package app.listener

import android.util.Log
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.CompoundButton
import app.base.ActivityState
import app.ui.Logger2
import net.daum.android.mail.R
import net.daum.android.mail.legacy.setting.activity.MailNotiBlockTimeSettingActivity
import net.daum.android.mail.legacy.setting.activity.SignActivity
import net.daum.android.mail.login.account.setting.AccountManualSettingOutgoingActivity
import net.daum.android.mail.write.view.WriteContentView

/**
 * id picks the branch and listener is cast to that branch's type. Any id outside 1–3 is treated as
 * a WriteContentView.
 */
class CheckedChangeListener(private val listener: Any, private val id: Int): CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        when (id) {
            1 -> {
                val timeSettingActivity = listener as MailNotiBlockTimeSettingActivity
                Logger2.printLog(Log.DEBUG, "SETTINGS", "onCheckedChanged buttonView:$buttonView isChecked:$isChecked")
                // Changes are handled only while the activity is RESUMED and only for the
                // push_deny_time_check button, and settings are saved before the colors refresh;
                // buttonView must be non-null here or the !! throws.
                if (timeSettingActivity.lifecycleState == ActivityState.RESUMED) {
                    if (buttonView!!.id == R.id.push_deny_time_check) {
                        timeSettingActivity.savePushDenySettings()
                        timeSettingActivity.updateTimeColors()
                    }
                }
            }
            2 -> {
                val signActivity = listener as SignActivity
                // isChecked is ignored here; the mode comes from the account's stored
                // useCustomSign setting.
                signActivity.toggleSignMode(signActivity.account.getSettings().useCustomSign())
            }
            3 -> {
                val accountManualSettingOutgoingActivity = listener as AccountManualSettingOutgoingActivity
                // Only unchecking changes the port field's IME action, to DONE in inputMode and to
                // NEXT otherwise; checking leaves it as it was.
                if (!isChecked) {
                    accountManualSettingOutgoingActivity.portEditText.setImeOptions(if (accountManualSettingOutgoingActivity.inputMode) EditorInfo.IME_ACTION_DONE else EditorInfo.IME_ACTION_NEXT)
                }
            }
            else -> {
                val writeContentView = listener as WriteContentView
                // GONE, unlike INVISIBLE, also frees the layout space of the reply view.
                writeContentView.replyWebView.setVisibility(if (isChecked) View.VISIBLE else View.GONE)
            }
        }
    }
}
