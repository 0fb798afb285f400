/*
 * Lists an account's folders in titled groups, each child row a checkbox showing whether that
 * folder is set for sync in the account settings. Groups come from the caller as FolderGroupType
 * entries whose subList holds the children, and the account is looked up once by id in the
 * constructor. Children that are a MenuItemFolder with one particular id are drawn as bare divider
 * rows, and the two-type count lets recycled views match their row type. Group headers and
 * dividers are made inert and hidden from accessibility services, so only folder rows take input,
 * and each checkbox tag carries its folder for whatever listener handles toggles.
 */
package net.daum.android.solmail.adapter;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;

import net.daum.android.solmail.R;
import net.daum.android.solmail.account.AccountManager;
import net.daum.android.solmail.activity.setting.AccountSyncFolderActivity;
import net.daum.android.solmail.fragment.menu.MenuItemFolder;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.model.folder.AllFolder;
import net.daum.android.solmail.model.folder.base.SFolder;
import net.daum.android.solmail.model.folder.daum.DaumAllFolder;
import net.daum.android.solmail.widget.MailLayoutInflater;

public class SettingAccountSyncFolderListAdapter extends BaseExpandableListAdapter {

	private Context context;
	private Account account;
	/**
	 * May be null; the count and lookup methods then report no groups.
	 */
	private ArrayList<AccountSyncFolderActivity.FolderGroupType> groups;
	
	final int dividerViewType = 1;
	final int childViewType = 0;
	
	public SettingAccountSyncFolderListAdapter(Context context, long accountId, ArrayList<AccountSyncFolderActivity.FolderGroupType> groups) {
		this.context = context;
		this.account = AccountManager.getInstance().getAccount(accountId);
		this.groups = groups;
	}
	
	@Override
	public int getGroupCount() {
		if(this.groups != null) {
			return this.groups.size();
		} else {
			return 0;
		}
	}
	
	@Override
	public int getChildrenCount(int groupPosition) {
		// Each check guards against a null list, a position past the end, a null group or a null
		// subList, any of which gives zero children.
		if(groups != null && groups.size() > groupPosition && groups.get(groupPosition) != null && groups.get(groupPosition).subList != null) {
			return groups.get(groupPosition).subList.size();
		} else {
			return 0;
		}
	}
	
	@Override
	public Object getGroup(int groupPosition) {
		if(this.groups != null) {
			return groups.get(groupPosition);
		} else {
			return null;
		}
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Returns null for a child position past the end of subList, which the divider lookup in
		// getChildView relies on.
		if(groups != null && groups.get(groupPosition) != null) {
			if(groups.get(groupPosition).subList != null && groups.get(groupPosition).subList.size() > childPosition) {
				return groups.get(groupPosition).subList.get(childPosition);
			} else {
				return null;
			}
		} else {
			return null;
		}
	}
	
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}
	
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Example: group 2, child 5 gives 200005; ids stay distinct while a group has fewer than
		// 100000 children.
		return (groupPosition * 100000) + childPosition;
	}
	
	@Override
	public int getChildType(int groupPosition, int childPosition) {
		SFolder folder = (SFolder) getChild(groupPosition,childPosition);
		// A null or ordinary folder falls through to the checkbox row type.
		if(folder != null && folder instanceof MenuItemFolder && ((MenuItemFolder)folder).getId() == -3L) {
			return dividerViewType;
		} else {
			return childViewType;
		}
	}
	
	@Override
	public int getChildTypeCount() {
		// Matches the two values getChildType returns, so the list only hands back a convertView
		// of the same type.
		return 2;
	}
	
	@Override
	public boolean hasStableIds() {
		return false;
	}
	
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GroupViewHolder holder;
		if(convertView == null) {
			convertView = MailLayoutInflater.inflate(context, R.layout.setting_select_sync_folder_group_item, parent, false);
			holder = new GroupViewHolder((ViewGroup) convertView);
			convertView.setTag(holder);
		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}
		holder.title.setText(((AccountSyncFolderActivity.FolderGroupType)getGroup(groupPosition)).name);
		
		// Disabling the header and dropping its click listener keeps it from reacting to taps.
		convertView.setEnabled(false);
		convertView.setOnClickListener(null);
		ViewCompat.setImportantForAccessibility(convertView, ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		SFolder folder = (SFolder) getChild(groupPosition,childPosition);
		// Divider rows need no binding; the recycled view is reused as is.
		if(getChildType(groupPosition, childPosition) == dividerViewType) {
			if(convertView == null) {
				convertView = MailLayoutInflater.inflate(context, R.layout.setting_select_sync_folder_group_divider, parent, false);	
			}
			
			convertView.setEnabled(false);
			convertView.setOnClickListener(null);
			ViewCompat.setImportantForAccessibility(convertView, ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO);
			return convertView;
		}
		
		ChildViewHolder holder;
		if(convertView == null) {
			convertView = MailLayoutInflater.inflate(context, R.layout.setting_select_sync_folder_child_item, parent, false);	
			holder = new ChildViewHolder((ViewGroup) convertView);
			convertView.setTag(holder);
		} else {
			holder = (ChildViewHolder) convertView.getTag();
		}
		
		// The row's own divider shows only when the next child is a normal row and this is not the
		// last; for the last child getChild yields null, so the lookup reports a normal row and
		// isLastChild decides.
		if (getChildType(groupPosition, childPosition + 1) != dividerViewType &&!isLastChild) {
			holder.divider.setVisibility(View.VISIBLE);
		} else {
			holder.divider.setVisibility(View.GONE);
		}
		
		// Both "all" folder kinds share one display label and are looked up in the sync settings
		// under the fixed key "All" instead of by folder.
		if(folder instanceof DaumAllFolder || folder instanceof AllFolder) {
			holder.folderName.setText(context.getString(R.string.setting_account_sync_folder_all));
			holder.syncCheckBox.setChecked(account.getSettings().useSyncFolder("All"));
		} else {
			holder.folderName.setText(folder.getDisplayName());
			holder.syncCheckBox.setChecked(account.getSettings().useSyncFolder(folder));
		}
		// Lets a checkbox listener find the folder the box stands for.
		holder.syncCheckBox.setTag(folder);
		
		return convertView;
	}

	final class GroupViewHolder {
		TextView title;
		
		public GroupViewHolder(ViewGroup layout) {
			title = (TextView)layout.findViewById(R.id.group_title);
		}
	}
	
	final class ChildViewHolder {
		CheckBox syncCheckBox;
		TextView folderName;
		View divider;
		
		public ChildViewHolder(ViewGroup layout) {
			syncCheckBox = (CheckBox) layout.findViewById(R.id.check_sync);
			folderName = (TextView) layout.findViewById(R.id.sync_folder_name);
			divider = layout.findViewById(R.id.sync_folder_divider);
		}
	}
}
