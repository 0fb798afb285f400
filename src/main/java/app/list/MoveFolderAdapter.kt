/*
 * Lists the folders a message can be moved to, with one check box per row. The constructor edits
 * the caller's list in place: trash folders are removed and the first one is re-added at the end.
 * When isIncomingCinnamon holds for the account, a CustomFolder entry for creating a folder is
 * also inserted at the top. getView shows that entry without a check box, and ticks a folder only
 * when exactly one folder id is selected and it matches that folder.
 */
package app.list

import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import app.base.BaseActivity
import sidemenu.CustomFolder
import net.daum.android.mail.R
import net.daum.android.mail.legacy.model.Account
import net.daum.android.mail.legacy.model.folder.TrashFolder
import net.daum.android.mail.legacy.model.folder.base.SFolder

class MoveFolderAdapter(private val context: BaseActivity, private val account: Account, private val movableFolderList: MutableList<SFolder>, private val selectedFolderIdList: MutableList<Long>) : BaseAdapter() {
    init {
        // Move the trash folder to the end of the list
        val trashs = movableFolderList.filter { it is TrashFolder }
        if (trashs.isNotEmpty()) {
            movableFolderList.removeAll { it is TrashFolder }
            movableFolderList.add(trashs[0])
        }
        if (account.isIncomingCinnamon) {
            val displayName = context.getString(R.string.setting_view_create_new_folder)
            val s = CustomFolder(displayName, -10L)
            movableFolderList.add(0, s)
        }
    }

    override fun getCount(): Int = movableFolderList.size
    override fun getItem(position: Int): Any = movableFolderList[position]
    override fun getItemId(position: Int): Long = position.toLong()
    /**
     * Two view types keep the create-folder entry apart from the folder rows when views are
     * recycled, even though both inflate the same layout.
     */
    override fun getViewTypeCount(): Int = 2
    override fun getItemViewType(position: Int): Int = if (movableFolderList[position] is CustomFolder) 1 else 0
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var view: View? = convertView
        val holder: ItemViewHolder?
        if (view == null) {
            view = View.inflate(context, R.layout.setting_detail_list_row_new, null)
            holder = ItemViewHolder()
            holder.title = view.findViewById(R.id.popup_list_item_text)
            holder.checkBox = view.findViewById(R.id.popup_list_item_image)
            view.tag = holder
        } else {
            // A recycled view whose tag is not an ItemViewHolder leaves holder null, and the row
            // is then returned without being updated.
            holder = view.tag as? ItemViewHolder
        }
        val folder = movableFolderList[position]
        if (movableFolderList[position] is CustomFolder) {
            holder?.checkBox?.visibility = View.GONE
        } else {
            holder?.checkBox?.visibility = View.VISIBLE
            // For example, with selected ids [7] folder 7 is checked, and with [7, 9] no row is
            // checked.
            holder?.checkBox?.isChecked = selectedFolderIdList.size == 1 && selectedFolderIdList.contains(folder.id)
        }
        holder?.title?.text = folder.displayName
        return view!!
    }
}
