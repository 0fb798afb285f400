package app.listener

import android.util.Log
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.CompoundButton
import app.base.ActivityState
import app.ui.Logger2
import b6.m_2
import com.google.android.material.chip.Chip
import m8.a_2
import net.daum.android.mail.R
import net.daum.android.mail.legacy.setting.activity.MailNotiBlockTimeSettingActivity
import net.daum.android.mail.legacy.setting.activity.SignActivity
import net.daum.android.mail.login.account.setting.AccountManualSettingOutgoingActivity
import net.daum.android.mail.write.view.WriteContentView

/**
 * id picks the branch and listener is cast to that branch's type. Any id outside 0–3 is treated as
 * a WriteContentView.
 */
class CheckedChangeListener(private val listener: Any, private val id: Int): CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        when (id) {
            0 -> {
                val chip = listener as Chip
                val tag = chip.k
                if (tag != null) {
                    val tagHolder = tag as m_2
                    val group = tagHolder.c as a_2
                    // Checking calls group.a(chip) and unchecking calls group.e(chip, group.e).
                    // d() runs only when that call returns true.
                    if (if (isChecked) group.a(chip) else group.e(chip, group.e)
                    ) {
                        (tagHolder.c as a_2).d()
                    }
                }
                // The chip's own listener is forwarded the change after group handling, whether or
                // not a tag is set.
                val listener = chip.j
                listener?.onCheckedChanged(buttonView, isChecked)
            }
            1 -> {
                val timeSettingActivity = listener as MailNotiBlockTimeSettingActivity
                Logger2.printLog(Log.DEBUG, "SETTINGS", "onCheckedChanged buttonView:$buttonView isChecked:$isChecked")
                // Settings are saved only while the activity is RESUMED, so check changes before
                // it resumes do not save. buttonView must be non-null here.
                if (timeSettingActivity.lifecycleState == ActivityState.RESUMED) {
                    if (buttonView!!.id == R.id.push_deny_time_check) {
                        timeSettingActivity.savePushDenySettings()
                        timeSettingActivity.updateTimeColors()
                    }
                }
            }
            2 -> {
                val signActivity = listener as SignActivity
                // Sign mode follows the account's stored useCustomSign setting, not isChecked.
                signActivity.toggleSignMode(signActivity.account.getSettings().useCustomSign())
            }
            3 -> {
                val accountManualSettingOutgoingActivity = listener as AccountManualSettingOutgoingActivity
                // The port field's IME action is set only when unchecked: Done in inputMode,
                // otherwise Next.
                if (!isChecked) {
                    accountManualSettingOutgoingActivity.getPortEditText().setImeOptions(if (accountManualSettingOutgoingActivity.inputMode) EditorInfo.IME_ACTION_DONE else EditorInfo.IME_ACTION_NEXT)
                }
            }
            else -> {
                val writeContentView = listener as WriteContentView
                // GONE, not INVISIBLE, so the hidden reply view takes no layout space.
                writeContentView.replyWebView.setVisibility(if (isChecked) View.VISIBLE else View.GONE)
            }
        }
    }
}
