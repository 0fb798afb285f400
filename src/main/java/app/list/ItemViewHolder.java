/*
 * Plain holder for one row's title text view and check box.
 */
package app.list;

import android.widget.CheckBox;
import android.widget.TextView;

public final class ItemViewHolder {
    public TextView title;
    public CheckBox checkBox;
}
