/*
 * Finds a row's text and checkbox views once, and stores itself as the row's tag so recycled rows
 * can reuse it.
 */
package app.list

import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import net.daum.android.mail.R

class SelectItemHolder(val root: View) {
    val textView: TextView?
    val checkBox: CheckBox?

    init {
        this.textView = root.findViewById<TextView>(R.id.popup_list_item_text)
        this.checkBox = root.findViewById<CheckBox>(R.id.popup_list_item_image)
        root.tag = this
    }
}
