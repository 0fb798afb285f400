/*
 * Shows the rows of a file browser from a caller-supplied list of FileItem, using a ViewHolder
 * cached in each row's tag to avoid repeated view lookups. Directories show a folder icon and no
 * checkbox, while files show a checkbox with their checked state.
 */
package net.daum.android.solmail.activity.setting.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.daum.android.solmail.R;
import net.daum.android.solmail.model.FileItem;
import net.daum.android.solmail.widget.MailLayoutInflater;

public class FileExplorerAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Held by reference, so changes by the caller show up after notifyDataSetChanged().
	 */
	private List<FileItem> items;

	public FileExplorerAdapter(Context context, List<FileItem> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			// Inflated without a parent, and the holder is stored in the tag so recycled rows skip
			// the findViewById calls.
			convertView = MailLayoutInflater.inflate(context, R.layout.file_explorer_row, null, false);
			holder = new ViewHolder();
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.file_explorer_item_check);
			holder.icon = (ImageView) convertView.findViewById(R.id.file_explorer_item_icon);
			holder.sdIcon = (ImageView) convertView.findViewById(R.id.file_explorer_item_icon_sd);
			holder.name = (TextView) convertView.findViewById(R.id.file_explorer_item_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		FileItem item = items.get(position);
		// Reset first so a recycled row does not keep a previous file's check on a directory or a
		// null item.
		holder.checkBox.setChecked(false);
		if (item != null) {
			if (item.isDirectory()) {
				holder.checkBox.setVisibility(View.GONE);
				holder.icon.setVisibility(View.VISIBLE);
			} else {
				holder.checkBox.setVisibility(View.VISIBLE);
				holder.checkBox.setChecked(item.isChecked());
				holder.icon.setVisibility(View.GONE);
			}
			holder.name.setText(item.getName());
		}

		return convertView;
	}

	/**
	 * Caches the row's views; it is created once per inflated row and reused for the life of that
	 * view.
	 */
	final class ViewHolder {
		CheckBox checkBox;
		ImageView icon;
		ImageView sdIcon;
		TextView name;
	}
}
