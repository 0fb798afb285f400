/*
 * Caches a sync-folder row's check box, name and divider views for reuse.
 */
package app.setting;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

public final class FolderViewHolder {
    public CheckBox checkBox;
    public TextView nameView;
    public View dividerView;

    public FolderViewHolder() {
    }
}
