/*
 * List adapter that shows FileItem entries from items using the view-holder pattern. A row layout
 * is inflated only when no recycled view is passed in. Its child views are cached in a
 * FileItemViewHolder stored as the view's tag, and every later getView rebinds those cached views.
 * context and items are public fields that must be set before the list asks for data, because
 * getCount and getView use them without checks.
 */
package app.setting;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.daum.android.mail.R;
import net.daum.android.mail.legacy.model.FileItem;
import android.view.LayoutInflater;

public final class FileExplorerAdapter extends BaseAdapter {
    public Context context;
    public List items;

    public FileExplorerAdapter() {
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell items apart.
        return 0;
    }

    @Override
    public final View getView(int position, View view, ViewGroup viewGroup) {
        FileItemViewHolder fileItemViewHolder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.file_explorer_row, null, false);
            fileItemViewHolder = new FileItemViewHolder();
            fileItemViewHolder.checkBox = (CheckBox) view.findViewById(R.id.file_explorer_item_check);
            fileItemViewHolder.icon = (ImageView) view.findViewById(R.id.file_explorer_item_icon);
            ImageView imageView = (ImageView) view.findViewById(R.id.file_explorer_item_icon_sd);
            fileItemViewHolder.nameView = (TextView) view.findViewById(R.id.file_explorer_item_name);
            view.findViewById(R.id.file_explorer_bottom_divider);
            view.setTag(fileItemViewHolder);
        } else {
            fileItemViewHolder = (FileItemViewHolder) view.getTag();
        }
        FileItem fileItem = (FileItem) items.get(position);
        // The checkbox is unchecked first because a recycled row may still show the previous
        // item's state. For a null item the rest of the binding is skipped.
        fileItemViewHolder.checkBox.setChecked(false);
        if (fileItem != null) {
            if (fileItem.isDirectory()) {
                // Directories show the icon, and files show
                // the checkbox with their checked state.
                fileItemViewHolder.checkBox.setVisibility(View.GONE);
                fileItemViewHolder.icon.setVisibility(View.VISIBLE);
            } else {
                fileItemViewHolder.checkBox.setVisibility(View.VISIBLE);
                fileItemViewHolder.checkBox.setChecked(fileItem.isChecked());
                fileItemViewHolder.icon.setVisibility(View.GONE);
            }
            fileItemViewHolder.nameView.setText(fileItem.getName());
        }
        return view;
    }
}
