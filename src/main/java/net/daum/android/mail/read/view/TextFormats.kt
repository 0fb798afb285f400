package net.daum.android.mail.read.view

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView

/**
 * Shows prefix, then link as a tappable part that calls onClick, then suffix (the read screen's
 * warning notices: "... mail may be spam. [Why?]").
 */
fun TextView.applyFormat(prefix: String, link: String, suffix: String, onClick: (View) -> Any?) {
    val text = SpannableStringBuilder(prefix)
    val start = text.length
    text.append(link)
    text.setSpan(object : ClickableSpan() {
        override fun onClick(widget: View) {
            onClick(widget)
        }
    }, start, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    text.append(suffix)
    setText(text)
    movementMethod = LinkMovementMethod.getInstance()
}
