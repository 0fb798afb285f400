package app.sidemenu

import android.util.Log
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.mail.SideMenuViewModel
import app.mail.util2.MailUtils
import app.ui.Logger2
import app.ui.MailStringUtils
import app.view.animation.getThemeColor
import app.view.animation.getThemeDrawableId
import sidemenu3.SideMenuController
import net.daum.android.mail.R
import net.daum.android.mail.legacy.model.folder.AttachFolder
import net.daum.android.mail.legacy.model.folder.ImportantFolder
import net.daum.android.mail.legacy.model.folder.UnreadFolder
import net.daum.android.mail.legacy.model.folder.daum.DaumAttachFolder
import net.daum.android.mail.legacy.model.folder.daum.DaumImportantFolder
import net.daum.android.mail.legacy.model.folder.daum.DaumUnreadFolder

class SideFolderViewHolder(
    context: Context,
    rootView: View,
    viewModel: SideMenuViewModel,
) {
    val rootView: View = rootView
    val viewModel: SideMenuViewModel = viewModel
    val context: Context = context
    val unreadIcon: ImageView = rootView.findViewById(R.id.unread_icon)
    val unreadTitle: TextView = rootView.findViewById(R.id.unread_title)
    val unreadCountText: TextView = rootView.findViewById(R.id.side_folder_unread_count)
    val importantIcon: ImageView = rootView.findViewById(R.id.important_icon)
    val importantTitle: TextView = rootView.findViewById(R.id.important_title)
    val attachIcon: ImageView = rootView.findViewById(R.id.attach_icon)
    val attachTitle: TextView = rootView.findViewById(R.id.attach_title)
    val unreadLayout: LinearLayout = rootView.findViewById(R.id.side_folder_unread)
    val headerDivider: View = rootView.findViewById(R.id.side_header_divider)
    /**
     * Index 0 is the normal colour and index 1 the selected colour. updateShortcut picks by these
     * indexes.
     */
    val folderColors = intArrayOf(
        R.color.side_menu_folder_normal_color,
        R.color.side_menu_folder_select_color,
    )

    fun updateShortcut() {
        Logger2.printLog(Log.VERBOSE, "SideMenuFragment", "[sideMenu] list update shortcut")
        val vm = viewModel

        val unreadCount = vm.menuItemResult.primaryFolder?.totalCount
        // The badge needs a non-null, non-zero count and an isIncomingCinnamon account. Otherwise
        // INVISIBLE keeps its space in the row.
        if (unreadCount != null && unreadCount != 0 && vm.account.isIncomingCinnamon) {
            unreadCountText.visibility = View.VISIBLE
            val menuFolder = vm.menuItemResult.primaryFolder
            val count = menuFolder?.totalCount!!
            unreadCountText.text = MailStringUtils.maskNumber(count)
        } else {
            unreadCountText.visibility = View.INVISIBLE
        }

        val unreadFolder = vm.menuItemResult.primaryFolder
        val unreadTotal = unreadFolder?.unreadCount ?: 0
        val view = rootView
        // With 3 unread, the formatted string gets 3. With none, the summary is empty and the
        // description starts with the space.
        var unreadSummary = if (unreadTotal > 0) {
            String.format(view.context.getString(R.string.accessibility_sidemenu_unread_count), unreadTotal)
        } else ""
        val btnLabel = view.context.getString(R.string.accessibility_unread_folder_button)
        val spacer = " "
        val tilde = "${unreadSummary}${spacer}${btnLabel})"
        unreadLayout.contentDescription = tilde

        val resolvedColors = folderColors
        val ctx = context

        // The divider is recoloured on every update so the current theme applies.
        val dividerColor = getThemeColor(ctx, R.color.side_menu_divider)
        headerDivider.setBackgroundColor(dividerColor)

        val folderFromHost = (vm.drawerHost as SideMenuController?)?.activity?.currentFolder
        // The host activity's current folder wins over the account's default folder. With neither,
        // the method returns here, leaving the shortcut icons and titles as last styled.
        val targetFolder = folderFromHost ?: vm.account.settings.defaultFolder
        if (targetFolder == null) return

        // Both the generic and the Daum folder class count as a match. A matching shortcut takes
        // the folder's own icon at index 1, the selected colour and bold text. Otherwise it gets
        // the fixed icon, the normal colour and regular weight.
        val isUnreadFolder = targetFolder is UnreadFolder || targetFolder is DaumUnreadFolder
        if (isUnreadFolder) {
            val resId = targetFolder.folderIcon.get(1)
            unreadIcon.setImageResource(getThemeDrawableId(ctx, resId))
            unreadTitle.setTextColor(getThemeColor(ctx, resolvedColors.get(1)))
            MailUtils.setTextViewBold(unreadTitle, true)
            // The count badge follows the unread title's bold state.
            MailUtils.setTextViewBold(unreadCountText, true)
        } else {
            unreadIcon.setImageResource(getThemeDrawableId(ctx, R.drawable.side_s_envelope))
            unreadTitle.setTextColor(getThemeColor(ctx, resolvedColors.get(0)))
            MailUtils.setTextViewBold(unreadTitle, false)
            MailUtils.setTextViewBold(unreadCountText, false)
        }

        val isImportant = targetFolder is ImportantFolder || targetFolder is DaumImportantFolder
        if (isImportant) {
            val resId = targetFolder.folderIcon.get(1)
            importantIcon.setImageResource(getThemeDrawableId(ctx, resId))
            importantTitle.setTextColor(getThemeColor(ctx, resolvedColors.get(1)))
            MailUtils.setTextViewBold(importantTitle, true)
        } else {
            importantIcon.setImageResource(getThemeDrawableId(ctx, R.drawable.side_i_star))
            importantTitle.setTextColor(getThemeColor(ctx, resolvedColors.get(0)))
            MailUtils.setTextViewBold(importantTitle, false)
        }

        val isAttach = targetFolder is AttachFolder || targetFolder is DaumAttachFolder
        if (isAttach) {
            val resId = targetFolder.folderIcon.get(1)
            attachIcon.setImageResource(getThemeDrawableId(ctx, resId))
            attachTitle.setTextColor(getThemeColor(ctx, resolvedColors.get(1)))
            MailUtils.setTextViewBold(attachTitle, true)
        } else {
            attachIcon.setImageResource(getThemeDrawableId(ctx, R.drawable.side_i_file))
            attachTitle.setTextColor(getThemeColor(ctx, resolvedColors.get(0)))
            MailUtils.setTextViewBold(attachTitle, false)
        }
    }
}
