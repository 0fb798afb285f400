/*
 * On every edit, stores the trimmed text in the shared Ref so its holders read the latest value.
 * Null text becomes an empty string.
 */
package dialog

import android.text.Editable
import android.text.TextWatcher
import kotlin.jvm.internal.Ref

class TextTrimWatcher(val text: Ref.ObjectRef<String>) : TextWatcher {
    override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {
        text.element = sequence?.toString()?.trim()?.toString() ?: ""
    }

    override fun afterTextChanged(editable: Editable) {}

}
