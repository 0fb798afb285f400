/*
 * A TextWatcher whose behaviour depends on kind, with target cast to the view type that kind
 * expects. Kind 0 reacts to each text change on an AppCompat SearchView, and kind 1 switches a
 * Material SearchView child's visibility. Kind 2 acts only after the text has changed, on a
 * TextInputLayout. beforeTextChanged does nothing for every kind. A target of the wrong type
 * throws ClassCastException when the first callback with work arrives.
 */
package app.actionbar

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.Toast
import androidx.appcompat.widget.SearchView
import app.write.callbacks.AddressSuggestAdapter
import com.google.android.material.textfield.TextInputLayout
import input.TextHolder
import net.daum.android.mail.MailApplication
import net.daum.android.mail.R
import net.daum.android.mail.legacy.setting.activity.MailNotiKeywordFilterSettingActivity
import net.daum.android.mail.legacy.setting.activity.SignActivity
import net.daum.android.mail.login.account.setting.AccountAutoSettingActivity
import net.daum.android.mail.search.view.SearchKeywordView
import net.daum.android.mail.write.view.WriteContentView
import net.daum.android.mail.write.view.WriteSubjectView
import net.daum.android.mail.write.view.WriteToCcBccView
import runnables.TaggedRunnable
import app.folder.AppExecutor
import app.preference.PreferenceUtils
import app.settings.ThemeResolver
import app.update.EnvManager
import mail.sync4.MailHelper

/**
 * The kinds of DispatchTextWatcher that nothing in the program creates and that only reach the
 * decompiled internals of AppCompat SearchView (0), Material SearchView (1) and TextInputLayout
 * (2), kept unchanged under the same constructor shape.
 */
class DispatchTextWatcherInternals(@JvmField val target: Any?, @JvmField val kind: Int) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    // Kind 2 and any kind outside 0 to 2 do nothing here.
    when (kind) {
        0 -> {
                val sv = target as SearchView
                // The text is taken from the view's own field q, not from s.
                sv.j0 = sv.q.text
                val isEmpty = TextUtils.isEmpty(sv.j0)
                sv.x(!isEmpty)
                var visibility = View.GONE
                // Example: for empty text with i0 true and b0 false, v is hidden and x shown; for
                // any non-empty text x is hidden and v is left as it was.
                if (sv.i0 && !sv.b0 && isEmpty) {
                    sv.v.visibility = View.GONE
                    visibility = View.VISIBLE
                }
                sv.x.visibility = visibility
                sv.t()
                sv.w()
                s.toString()
            }
        // s!! throws NullPointerException if s is null; "a" makes l VISIBLE and "" makes it GONE.
        1 -> {
                (target as com.google.android.material.search.SearchView).l.visibility =
                    if (s!!.isNotEmpty()) View.VISIBLE else View.GONE
            }
    }
    }
    override fun afterTextChanged(s: Editable?) {
    when (kind) {
        0, 1 -> Unit
        2 -> {
                val tl = target as TextInputLayout
                tl.t(!app.image.viewer.I0, false)
                // n(s) and u(s) are each gated by their own flag, so both can run, n first.
                if (tl.l) tl.n(s)
                if (tl.t) tl.u(s)
            }
    }
    }
}
