/*
 * Binds one row of the account picker in SettingDetailListAdapter: a title, a subtitle and a check
 * box marking the adapter's selected position. The title and subtitle views may be missing from
 * the layout, so they are updated only when they were found.
 */
package app.list

import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import app.ui.Logger2
import app.ui.model.NotModifiedException
import net.daum.android.mail.R
import net.daum.android.mail.legacy.model.Account
import app.ui.LogHelper

class AccountViewHolder(private val adapter: SettingDetailListAdapter, root: View) : ViewHolder(root) {
    private val title: TextView? = root.findViewById(R.id.popup_list_item_text)
    private val subtitle: TextView? = root.findViewById(R.id.popup_list_item_text_sub)
    private val checkBox = root.findViewById<CheckBox>(R.id.popup_list_item_image)
    override fun bind() {
        val position = position
        val account = adapter.getItem(position) as Account
        // This shows the name when the display name equals the email, and the display name
        // otherwise. Errors are logged and give an empty title.
        title?.text = try {
            if (account.email == account.displayName) account.name else account.displayName
        } catch (e: Throwable) {
            if (e is NotModifiedException) {
                LogHelper.logWithPrefix("tryOrNull ", e.localizedMessage, "extension")
            } else {
                Logger2.error("extension", "tryOrNull", e)
            }
            null
        } ?: ""
        // The subtitle falls back to the display name only when the email is null, and to an empty
        // string if both are null or an exception is thrown.
        subtitle?.text = try {
            account.email ?: account.displayName
        } catch (e: Throwable) {
            if (e is NotModifiedException) {
                LogHelper.logWithPrefix("tryOrNull ", e.localizedMessage, "extension")
            } else {
                Logger2.error("extension", "tryOrNull", e)
            }
            null
        } ?: ""
        val selected = position == adapter.selectedPosition
        checkBox.isChecked = selected
    }
}
