/*
 * Binds one folder row. The title is the folder's display name, followed by its unread count in
 * the adapter's accent color when that count is positive and showUnreadCount is on. The subtitle
 * is always hidden. The check box follows either the adapter's set of selected positions or its
 * single selected position, depending on layoutType.
 */
package app.list

import app.util2.ViewUtils
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import unnamed.CommonUtils
import app.ui.Logger2
import app.ui.MailStringUtils
import app.ui.model.NotModifiedException
import net.daum.android.mail.R
import net.daum.android.mail.legacy.model.folder.base.SFolder
import app.ui.LogHelper

class FolderViewHolder(private val adapter: FolderPickerAdapter, root: View) : ViewHolder(root) {
    private val title: TextView? = root.findViewById(R.id.popup_list_item_text)
    private val subtitle: TextView? = root.findViewById(R.id.popup_list_item_text_sub)
    private val checkBox: CheckBox? = root.findViewById(R.id.popup_list_item_image)
    override fun bind() {
        // Any exception from buildTitle is logged and leaves an empty title instead of failing the
        // whole bind.
        title?.text = try {
            buildTitle()
        } catch (e: Throwable) {
            if (e is NotModifiedException) {
                LogHelper.logWithPrefix("tryOrNull ", e.localizedMessage, "extension")
            } else {
                Logger2.error("extension", "tryOrNull", e)
            }
            null
        } ?: ""
        val layoutType = adapter.layoutType
        subtitle?.visibility = View.GONE
        // With ID_ICON_LIST a row counts as checked when its position is in selectedIds, so
        // several rows can be checked at once.
        if (layoutType == FolderPickerAdapter.ID_ICON_LIST) {
            checkBox?.isChecked = adapter.selectedIds.contains(position)
        } else {
            checkBox?.isChecked = adapter.selectedPosition == position
        }
    }

    fun buildTitle(): SpannableStringBuilder {
        val position = position
        val folder = adapter.getItem(position) as SFolder
        val title = SpannableStringBuilder()
        // For example, a folder "Inbox" with 5 unread becomes "Inbox", a space and the masked
        // count. The span starts at the display name's length, so the space and the count are
        // colored and "Inbox" is not.
        if (folder.unreadCount > 0 && adapter.showUnreadCount) {
            val displayName = ViewUtils.concat3(folder.displayName, " ", MailStringUtils.maskNumber(folder.unreadCount))
            title.append(displayName)
                    .setSpan(ForegroundColorSpan(adapter.unreadColor), folder.displayName.length, displayName.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        } else {
            title.append(folder.displayName)
        }
        return title
    }
}
