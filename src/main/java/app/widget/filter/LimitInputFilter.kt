/*
 * Caps line breaks at nine. Once the existing text holds nine or more, any edit that inserts a
 * newline is rejected and the callback fires.
 */
package app.widget.filter

import android.text.InputFilter
import android.text.Spanned
import android.widget.EditText
import app.paging.ActionLambda

class LimitInputFilter(editText: EditText, limitCallback: ActionLambda) : InputFilter {
  val onLimitReached: () -> Any? = limitCallback

  override fun filter(
    source: CharSequence,
    start: Int,
    end: Int,
    dest: Spanned,
    destStart: Int,
    destEnd: Int
  ): CharSequence? {
    val inputText = source.toString()
    // Counts newlines across the whole source. Pasting "a\nb" into text that already has nine
    // newlines rejects the entire paste, letters included.
    val newLineCount = inputText.count { it == '\n' }
    val currentText = dest.toString()
    val currentNewLineCount = currentText.count { it == '\n' }
    // Rejects further line breaks once the text already holds nine of them
    if (currentNewLineCount >= 9 && newLineCount > 0) {
      onLimitReached()
      return ""
    }
    // Returning null accepts the input unchanged.
    return null
  }
}
