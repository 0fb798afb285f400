/*
 * Holds a file row's checkbox, icon and name views so recycled rows skip repeated findViewById
 * lookups.
 */
package app.setting;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

public final class FileItemViewHolder {
    public CheckBox checkBox;
    public ImageView icon;
    public TextView nameView;

    public FileItemViewHolder() {
    }
}
