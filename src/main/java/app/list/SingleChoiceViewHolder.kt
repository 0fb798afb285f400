/*
 * Binds one single-choice row: the item as the title text, and a check box set when this row's
 * position equals the adapter's selectedPosition.
 */
package app.list

import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import app.ui.Logger2
import app.ui.model.NotModifiedException
import net.daum.android.mail.R
import app.ui.LogHelper

class SingleChoiceViewHolder(private val adapter: SingleChoiceAdapter, root: View) : ViewHolder(root) {
    private val checkBox = root.findViewById<CheckBox>(R.id.popup_list_item_image)
    private val title: TextView? = root.findViewById(R.id.popup_list_item_text)

    override fun bind() {
        val position = position
        title?.let {
            it.text = try {
                // Items must be String or null. A non-String item throws on the cast, and that
                // error is logged and shown as an empty title, just as null is.
                adapter.getItem(position) as String?
            } catch (e: Throwable) {
                if (e is NotModifiedException) {
                    LogHelper.logWithPrefix("tryOrNull ", e.localizedMessage, "extension")
                } else {
                    Logger2.error("extension", "tryOrNull", e)
                }
                null
            } ?: ""
        }

        val selectedTask = (position == adapter.selectedPosition)
        checkBox.isChecked = selectedTask
    }
}
