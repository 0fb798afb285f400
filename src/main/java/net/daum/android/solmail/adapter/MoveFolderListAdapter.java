/*
 * Lists destination folders for a move. Each row shows the folder's display name and a checkbox
 * that is ticked when the folder's id is among the given ids. The constructor moves a trash folder
 * to the end of the caller's list and then keeps that same list, so the caller sees the new order
 * too. Rows are recycled through a FolderRowHolder tag.
 */
package net.daum.android.solmail.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.daum.android.solmail.R;
import net.daum.android.solmail.model.folder.TrashFolder;
import net.daum.android.solmail.model.folder.base.SFolder;
import net.daum.android.solmail.widget.MailLayoutInflater;

public class MoveFolderListAdapter extends BaseAdapter {

    private Context context;

    private ArrayList<SFolder> folders;
    private ArrayList<Long> checkedIds;

    public MoveFolderListAdapter(Context context, List<SFolder> folderList, List<Long> ids) {
        this.context = context;
        // 휴지통 마지막 정렬
        SFolder trashFolder = null;
        // Scans the whole list; if several TrashFolder instances exist, the last one found is the
        // one moved.
        int size = folderList.size();
        SFolder folder;
        for (int i = 0; i < size; ++i) {
            folder = folderList.get(i);
            if (folder instanceof TrashFolder) {
                trashFolder = folder;
            }
        }
        if (trashFolder != null) {
            // Removing and then adding moves the trash folder to the end. For example, [Inbox,
            // Trash, Sent] becomes [Inbox, Sent, Trash].
            folderList.remove(trashFolder);
            folderList.add(trashFolder);
        }

        // Both lists must be ArrayList instances, or these casts throw ClassCastException.
        this.folders = (ArrayList<SFolder>)folderList;
        this.checkedIds = (ArrayList<Long>)ids;
    }

    @Override
    public int getCount() {
        return this.folders.size();
    }

    @Override
    public SFolder getItem(int position) {
        return this.folders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = null;
        FolderRowHolder holder = null;

        // A new row stores its views in a holder tag; a recycled row reads them back instead of
        // looking them up again.
        if (convertView == null) {
            holder = new FolderRowHolder();
            rowView = MailLayoutInflater.inflate(context, R.layout.setting_detail_list_row_new, null);
            holder.title = (TextView)rowView.findViewById(R.id.popup_list_item_text);
            holder.checkBox = (CheckBox)rowView.findViewById(R.id.popup_list_item_image);
            rowView.setTag(holder);

        } else {
            rowView = convertView;
            holder = (FolderRowHolder)convertView.getTag();
        }

        SFolder folder = this.getItem(position);
        if (folder != null) {
            Long currentId = folder.getId();
            // 체크가 필요한 폴더 표시
            if (this.checkedIds != null && this.checkedIds.contains(currentId)) {
                holder.checkBox.setFocusable(true);
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setFocusable(false);
                holder.checkBox.setChecked(false);
            }

            holder.title.setText(folder.getDisplayName());
        }

        return rowView;
    }

    /**
     * Caches a row's title and checkbox views.
     */
    final class FolderRowHolder {
        TextView title;
        CheckBox checkBox;
    }
}
