/*
 * Folder-picking adapter that chooses a row layout by passing its fixed layoutType through
 * SendModeResolver, and binds each row with FolderViewHolder. Selection is held in the adapter:
 * selectedIds holds the checked positions for multi-select and selectedPosition holds the single
 * choice. The holder reads both during bind.
 */
package app.list

import android.content.Context
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import app.layout.SendModeResolver
import net.daum.android.mail.R
import net.daum.android.mail.legacy.model.folder.base.SFolder
import android.view.LayoutInflater

class FolderPickerAdapter(context: Context, item: ArrayList<SFolder>) : ViewHolderAdapter(context, item.toMutableList()) {
    val layoutType = ID_ICON_LIST
    val showUnreadCount = true
    val unreadColor = ResourcesCompat.getColor(context.resources, R.color.mail_blue_point_color, null)
    @JvmField
    val selectedIds: MutableSet<Int> = LinkedHashSet()
    val selectedPosition = -1

    override fun createViewHolder(parent: ViewGroup?): ViewHolder {
        // The when has no else branch, so it has to cover every value that
        // SendModeResolver.resolve can return.
        var resId: Int = when (SendModeResolver.resolve(layoutType)) {
            SendModeResolver.TWO_LINES -> R.layout.setting_detail_list_row_new_with_two_lines
            SendModeResolver.SINGLE_ROW_WITHOUT_ICON -> R.layout.setting_detail_list_row_new
            SendModeResolver.MULTI_CHECK -> R.layout.setting_detail_list_row_multi_check
        }
        return FolderViewHolder(this, LayoutInflater.from(context).inflate(resId, parent, false))
    }

    companion object {
        const val ID_ICON_LIST = 1
    }
}
