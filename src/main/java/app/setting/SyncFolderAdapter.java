/*
 * Expandable list adapter for choosing which folders of an account sync. Each group is a NamedList
 * whose name becomes a non-clickable header and whose items are the folders shown beneath it. A
 * child is either a divider row or a folder row whose check box reflects the account's sync
 * settings and carries the folder as its tag. The context, groups and account fields are set after
 * the no-argument constructor and must be filled before the list asks for views, because the view
 * methods dereference context and account.
 */
package app.setting;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;

import net.daum.android.mail.R;
import net.daum.android.mail.legacy.model.Account;
import net.daum.android.mail.legacy.model.folder.AllFolder;
import net.daum.android.mail.legacy.model.folder.base.SFolder;
import net.daum.android.mail.legacy.model.folder.daum.DaumAllFolder;

import app.search.ui.ServiceLocator;
import app.setting.ui.NamedList;
import sidemenu.CustomFolder;
import androidx.core.view.ViewCompat;
import android.view.LayoutInflater;

public final class SyncFolderAdapter extends BaseExpandableListAdapter {
    public Context context;
    /**
     * NamedList entries; null means no groups, and a null entry or null items counts as an empty
     * group.
     */
    public ArrayList groups;
    public Account account;

    @Override
    public final Object getChild(int groupPosition, int childPosition) {
        ArrayList groups = this.groups;
        // Returns null when groups, the group entry or its items are null, or when the child
        // position is at or past the item count; the group position itself must be within groups.
        return groups == null || groups.get(groupPosition) == null || ((NamedList)groups.get(groupPosition)).items == null || ((NamedList)groups.get(groupPosition)).items.size() <= childPosition ? null : ((NamedList)groups.get(groupPosition)).items.get(childPosition);
    }

    @Override
    public final long getChildId(int groupPosition, int childPosition) {
        // Packs both positions into one id: group 2, child 7 gives 200007. Ids stay distinct while
        // a group has fewer than 100000 children.
        return (long)(groupPosition * 100000 + childPosition);
    }

    @Override
    public final int getChildType(int groupPosition, int childPosition) {
        SFolder child = (SFolder) getChild(groupPosition, childPosition);
        // folder id -4 marks a divider row
        return child != null && (child instanceof CustomFolder) && child.getId() == -4L ? 1 : 0;
    }

    @Override
    public final int getChildTypeCount() {
        // Two child view types, divider and folder, so recycled convertViews are matched to the
        // right layout.
        return 2;
    }

    @Override
    public final View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        SFolder folder = (SFolder)this.getChild(groupPosition, childPosition);
        if (this.getChildType(groupPosition, childPosition) == 1) {
            View dividerRow = convertView;
            if (convertView == null) {
                // A divider row has no holder. It is disabled, drops any click listener, and is
                // excluded from accessibility services, since value 2 is
                // IMPORTANT_FOR_ACCESSIBILITY_NO.
                dividerRow = LayoutInflater.from(this.context).inflate(R.layout.setting_select_sync_folder_group_divider, parent, false);
            }

            dividerRow.findViewById(R.id.sync_folder_divider).setBackgroundColor(ServiceLocator.getThemeResolver().getColor(this.context, R.color.mail_divider_color_row));
            dividerRow.setEnabled(false);
            dividerRow.setOnClickListener(null);
            ViewCompat.setImportantForAccessibility(dividerRow, 2);
            return dividerRow;
        } else {
            FolderViewHolder holder;
            // Folder rows cache their views in a FolderViewHolder kept as the row's tag, so
            // recycled rows skip findViewById.
            if (convertView == null) {
                convertView = LayoutInflater.from(this.context).inflate(R.layout.setting_select_sync_folder_child_item, parent, false);
                ViewGroup layout = (ViewGroup) convertView;
                holder = new FolderViewHolder();
                holder.checkBox = (CheckBox) layout.findViewById(R.id.check_sync);
                holder.nameView = (TextView) layout.findViewById(R.id.sync_folder_name);
                holder.dividerView = layout.findViewById(R.id.sync_folder_divider);
                convertView.setTag(holder);
            } else {
                holder = (FolderViewHolder) convertView.getTag();
            }

            // Looking one position ahead at the end of a group finds null from getChild, which
            // counts as type 0. The line under a row shows only when the next row is not a divider
            // and this row is not the last child.
            if (this.getChildType(groupPosition, childPosition + 1) != 1 && !isLastChild) {
                holder.dividerView.setVisibility(View.VISIBLE);
            } else {
                holder.dividerView.setVisibility(View.GONE);
            }

            // Colours come from the theme resolver on every bind, so a reused row picks up the
            // current theme.
            holder.dividerView.setBackgroundColor(ServiceLocator.getThemeResolver().getColor(this.context, R.color.mail_divider_color_row));
            int textColor = ServiceLocator.getThemeResolver().getColor(this.context, R.color.mail_text_normal);
            holder.nameView.setTextColor(textColor);
            // The two all-folders types show a fixed label and the account-wide sync flag; any
            // other folder shows its own name and its own sync state.
            if (!(folder instanceof DaumAllFolder) && !(folder instanceof AllFolder)) {
                holder.nameView.setText(folder.getDisplayName());
                holder.checkBox.setChecked(this.account.getSettings().isSyncFolder(folder));
            } else {
                holder.nameView.setText(this.context.getString(R.string.setting_account_sync_folder_all));
                holder.checkBox.setChecked(this.account.getSettings().isSyncFolderForAll());
            }

            // The folder is stored on the check box, so code that reads the check box can tell
            // which folder it stands for.
            holder.checkBox.setTag(folder);
            return convertView;
        }
    }

    @Override
    public final int getChildrenCount(int groupPosition) {
        ArrayList groups = this.groups;
        int count = 0;
        if (groups != null) {
            if (groups.size() > groupPosition) {
                if (groups.get(groupPosition) != null) {
                    if (((NamedList) groups.get(groupPosition)).items != null) {
                        count = ((NamedList) groups.get(groupPosition)).items.size();
                    }
                }
            }
        }

        return count;
    }

    @Override
    public final Object getGroup(int groupPosition) {
        ArrayList groups = this.groups;
        // Returns null only when groups itself is null.
        return groups != null ? groups.get(groupPosition) : null;
    }

    @Override
    public final int getGroupCount() {
        ArrayList groups = this.groups;
        return groups != null ? groups.size() : 0;
    }

    @Override
    public final long getGroupId(int groupPosition) {
        return (long)groupPosition;
    }

    @Override
    public final View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder;
        if (convertView == null) {
            // Headers reuse a GroupViewHolder the same way child rows reuse theirs.
            convertView = LayoutInflater.from(this.context).inflate(R.layout.setting_select_sync_folder_group_item, parent, false);
            ViewGroup layout = (ViewGroup) convertView;
            holder = new GroupViewHolder();
            holder.titleView = (TextView) layout.findViewById(R.id.group_title);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }

        holder.titleView.setText(((NamedList)this.getGroup(groupPosition)).name);
        int textColor = ServiceLocator.getThemeResolver().getColor(this.context, R.color.setting_header_title_text_color);
        holder.titleView.setTextColor(textColor);
        // Headers are disabled, have no click listener and are hidden from accessibility, so only
        // folder rows react to taps.
        convertView.setEnabled(false);
        convertView.setOnClickListener(null);
        ViewCompat.setImportantForAccessibility(convertView, 2);
        return convertView;
    }

    @Override
    public final boolean hasStableIds() {
        // Ids are derived from positions, so they are not reported as stable.
        return false;
    }

    @Override
    public final boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public SyncFolderAdapter() {
    }
}
