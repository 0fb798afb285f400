/*
 * Binds each folder of model.folders to a list row: getView reuses rows through a ViewHolder kept
 * in the view tag. Each row's checkbox is read from model.folderMap every time the row is bound,
 * so a change to folderMap shows only once the rows are bound again.
 */
package app.actionbar

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CheckBox
import android.widget.TextView
import app.setting.ui.FolderFilterModel
import net.daum.android.mail.R
import net.daum.android.mail.legacy.model.folder.base.SFolder

/**
 * Folder rows of the new-mail notification folder filter dialog. Positions index model.folders;
 * each checkbox shows the pending selection (model.folderMap, keyed by folder id), not the saved
 * setting.
 */
class FolderListAdapter(val model: FolderFilterModel, val kind: Int) : BaseAdapter() {

    private class ViewHolder(val titleView: TextView, val checkBox: CheckBox)

    override fun getCount(): Int = model.folders.size

    override fun getItem(position: Int): Any = getFolder(position)

    /**
     * An element that is not an SFolder throws ClassCastException, and a position outside folders
     * throws as the list does.
     */
    fun getFolder(position: Int): SFolder = model.folders[position] as SFolder

    /**
     * The item id comes from id, while the checked state is looked up by folderId.
     */
    override fun getItemId(position: Int): Long = getFolder(position).id

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view: View
        val holder: ViewHolder
        if (convertView == null) {
            // Passing parent with attachToRoot false gives the row the parent's layout params
            // without adding it.
            view = LayoutInflater.from(model.activity).inflate(R.layout.setting_folder_filter_item, parent, false)
            holder = ViewHolder(
                view.findViewById(R.id.popup_list_item_text),
                view.findViewById(R.id.popup_list_item_image)
            )
            // Storing the holder lets a recycled row skip the findViewById lookups.
            view.tag = holder
        } else {
            view = convertView
            holder = view.tag as ViewHolder
        }
        val folder = getFolder(position)
        holder.titleView.text = folder.displayName
        // The state is set on every bind because a recycled row still holds the previous folder's
        // check.
        holder.checkBox.isChecked = model.folderMap.containsKey(folder.folderId)
        return view
    }
}
