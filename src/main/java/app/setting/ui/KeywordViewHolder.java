package app.setting.ui;

import android.view.View;
import android.widget.TextView;

/**
 * A keyword row view holder
 */
public final class KeywordViewHolder {
    /**
     * The title
     */
    public TextView title;

    /**
     * The deletion button
     */
    public View removeButton;

    /**
     * Both fields stay null until the row's views are assigned.
     */
    public KeywordViewHolder() {
    }

}
