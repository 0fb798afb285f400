package app.sidemenu3

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.TextView
import app.mail.SideMenuFragment
import app.mail.SideMenuViewModel
import app.settings.ThemeResolver
import app.ui.MailStringUtils
import callback.MenuCallback
import net.daum.android.mail.R
import net.daum.android.mail.legacy.model.folder.SpamFolder
import net.daum.android.mail.legacy.model.folder.TrashFolder
import net.daum.android.mail.legacy.model.folder.base.SFolder
import net.daum.android.mail.legacy.model.folder.daum.DaumSelfFolder
import net.daum.android.mail.legacy.model.folder.daum.DaumSentFolder
import net.daum.android.mail.legacy.model.folder.daum.DaumSpamFolder
import sidemenu.SideMenuClickHandler

/**
 * The side menu's folder list: one group per entry of the view model's SideMenuState (a folder, a
 * separator, or the user/sort folder groups whose items are the children). Rows show the folder
 * name, its icon and unread count; the sent, self, trash and spam rows carry the extra button
 * whose tap SideMenuClickHandler.handleClick handles (sent-noti list, write to me, empty folder).
 */
class SideMenuAdapter(
    val fragment: SideMenuFragment,
    val viewModel: SideMenuViewModel,
    val callback: MenuCallback
) : BaseExpandableListAdapter() {

    private val groups: List<SideMenuClickHandler?>
        get() = viewModel.menuItemResult.sideMenuItemList.map { it as SideMenuClickHandler? }

    override fun getGroupCount(): Int = groups.size

    override fun getChildrenCount(groupPosition: Int): Int = getGroup(groupPosition)?.items?.size ?: 0

    override fun getGroup(groupPosition: Int): SideMenuClickHandler? = groups.getOrNull(groupPosition)

    override fun getChild(groupPosition: Int, childPosition: Int): SFolder? =
        getGroup(groupPosition)?.items?.getOrNull(childPosition) as SFolder?

    override fun getGroupId(groupPosition: Int): Long = groupPosition.toLong()

    override fun getChildId(groupPosition: Int, childPosition: Int): Long = childPosition.toLong()

    override fun hasStableIds(): Boolean = false

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean = true

    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: LayoutInflater.from(parent.context).inflate(R.layout.side_menu_list_itemview, parent, false)
        val group = getGroup(groupPosition)
        val folder = group?.folder as SFolder?
        bindFolder(view, folder)

        val extButton = view.findViewById<View>(R.id.side_menu_list_ext_btn)
        val emptyButton = view.findViewById<View>(R.id.side_menu_list_ext_btn_empty)
        extButton.visibility = View.GONE
        emptyButton.visibility = View.GONE
        // Sent (sent-noti list) and self (write to me) get the extra button, trash and spam the
        // empty button; SideMenuClickHandler does what each one means.
        val button = when (folder) {
            is DaumSentFolder, is DaumSelfFolder -> extButton
            is TrashFolder, is SpamFolder, is DaumSpamFolder -> emptyButton
            else -> null
        }
        button?.visibility = View.VISIBLE
        button?.setOnClickListener { group?.handleClick(callback) }

        ThemeResolver.instance.applyThemeToView(R.layout.side_menu_list_itemview, view)
        return view
    }

    override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: LayoutInflater.from(parent.context).inflate(R.layout.side_menu_list_child_itemview, parent, false)
        bindFolder(view, getChild(groupPosition, childPosition))
        ThemeResolver.instance.applyThemeToView(R.layout.side_menu_list_child_itemview, view)
        return view
    }

    /**
     * Name with the folder's icon (the dark-mode one in dark mode) and, where the folder shows it,
     * the unread count; separators have no name and no icon.
     */
    private fun bindFolder(view: View, folder: SFolder?) {
        val context = view.context
        val titleView = view.findViewById<TextView>(R.id.side_menu_list_title)
        val countView = view.findViewById<TextView>(R.id.side_menu_list_unreadcount)
        titleView.text = folder?.displayName ?: ""
        val icons = folder?.folderIcon
        val icon = if (icons != null && icons.size >= 3) {
            if (ThemeResolver.isDarkMode(context)) icons[2] else icons[0]
        } else {
            0
        }
        titleView.setCompoundDrawablesRelativeWithIntrinsicBounds(icon, 0, 0, 0)
        val unreadCount = folder?.unreadCount ?: 0
        if (folder != null && folder.showUnreadCount() && unreadCount > 0) {
            countView.visibility = View.VISIBLE
            countView.text = MailStringUtils.maskNumber(unreadCount)
        } else {
            countView.visibility = View.GONE
        }
    }
}
