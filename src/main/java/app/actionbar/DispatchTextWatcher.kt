package app.actionbar

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.Toast
import app.write.callbacks.AddressSuggestAdapter
import app.setting.ui.SettingsItemAdapter
import net.daum.android.mail.R
import net.daum.android.mail.legacy.setting.activity.MailNotiKeywordFilterSettingActivity
import net.daum.android.mail.legacy.setting.activity.SignActivity
import net.daum.android.mail.login.account.setting.AccountAutoSettingActivity
import net.daum.android.mail.write.view.WriteContentView
import net.daum.android.mail.write.view.WriteSubjectView
import net.daum.android.mail.write.view.WriteToCcBccView
import app.settings.ThemeResolver

/**
 * TextWatcher whose reaction is selected by [kind]; [target] is the view or screen it updates.
 */
class DispatchTextWatcher(@JvmField val target: Any?, @JvmField val kind: Int) : TextWatcher {
    /**
     * Ignored for every kind.
     */
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    // Kinds 3 and 5 react here; the others react in afterTextChanged.
    when (kind) {
        3 -> {
                val activity = target as MailNotiKeywordFilterSettingActivity
                // INVISIBLE keeps the button's space in the layout, so the field does not shift.
                if (TextUtils.isEmpty(s)) {
                    activity.removeKeywordButton.visibility = View.INVISIBLE
                } else {
                    // The themed background is applied again on every non-empty change.
                    activity.removeKeywordButton.setBackgroundResource(
                        ThemeResolver.instance.resolveDrawableRes(activity, R.drawable.icon_dkey))
                    activity.removeKeywordButton.visibility = View.VISIBLE
                }
            }
        5 -> {
                // The relative download path typed into the dialog; its OK button (DialogClickListener
                // 6) stores adapter.host.
                (target as SettingsItemAdapter).host = s.toString()
            }
    }
    }
    override fun afterTextChanged(s: Editable?) {
    when (kind) {
        4 -> (target as SignActivity).updateLengthCounter(true)
        3 -> Unit
        6 -> {
                // An "@" anywhere triggers the warning; the text itself is left as typed.
                if ("@" in s.toString()) {
                    (target as AccountAutoSettingActivity).showToast(R.string.account_warning_only_id, Toast.LENGTH_SHORT)
                }
            }
        5 -> Unit
        8 -> {
                val wc = target as WriteContentView
                // Null or empty text counts as not entered. The view model's two entered flags
                // (isSending for the body, isLoadingSenders for the subject) make the write
                // screen's confirmExit offer to save a draft.
                wc.viewModel.isSending = s != null && s.isNotEmpty()
            }
        9 -> {
                val ws = target as WriteSubjectView
                ws.viewModel.isLoadingSenders = s != null && s.isNotEmpty()
                val isEmpty = s == null || s.isEmpty()
                ws.subjectHint.visibility = if (isEmpty) View.VISIBLE else View.GONE
            }
        else -> {
                // Every kind not listed lands here.
                val ad = (target as WriteToCcBccView).currentEdit.adapter as AddressSuggestAdapter
                ad.query = s!!.toString()
                // Empty text still clears suggestText but skips filtering and refresh.
                if (ad.query!!.isNotEmpty()) {
                    ad.getFilter().filter(ad.query)
                    ad.notifyDataSetChanged()
                }
            }
    }
    }
}
