package app.setting.ui;

import android.widget.CheckBox;
import android.widget.TextView;

/**
 * A switchable item holder
 */
public final class CheckableItemHolder {
    /**
     * The item title
     */
    public TextView title;

    /**
     * Toggle switch instance
     */
    public CheckBox checkBox;

    /**
     * Both fields stay null until the row's views are assigned.
     */
    public CheckableItemHolder() {
    }

}
