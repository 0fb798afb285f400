/*
 * Styles and forwards a clickable span in the read screen's inform or warning text. Every type
 * sends the click to the same listener, so the type only changes how the span is drawn.
 */
package app.read.listener

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import app.settings.ThemeResolver
import net.daum.android.mail.R
import net.daum.android.mail.read.view.ReadInformWarningView

class InformWarningSpan(private val informView: ReadInformWarningView, private val listener: InformWarningClickListener, private val type: Int) : ClickableSpan() {
    override fun onClick(view: View) {
        when (type) {
            0 -> listener.onClick(view)
            1 -> listener.onClick(view)
            else -> listener.onClick(view)
        }
    }

    /**
     * All types underline and fake-bold the text. Type 1 takes the spam click colour, and every
     * other type takes the normal mail text colour, both resolved through the current theme.
     */
    override fun updateDrawState(ds: TextPaint) {
        when (type) {
            0 -> {
                ds.isUnderlineText = true
                ds.isFakeBoldText = true
                ds.color = ThemeResolver.instance.getColor(informView.viewContext, R.color.mail_text_normal)
            }
            1 -> {
                ds.isUnderlineText = true
                ds.isFakeBoldText = true
                ds.color = ThemeResolver.instance.getColor(informView.viewContext, R.color.read_exist_spam_click_text_color)
            }
            else -> {
                ds.isUnderlineText = true
                ds.isFakeBoldText = true
                ds.color = ThemeResolver.instance.getColor(informView.viewContext, R.color.mail_text_normal)
            }
        }
    }
}
