/*
 * Caches the title view of a sync-folder group header row.
 */
package app.setting;

import android.widget.TextView;

public final class GroupViewHolder {
    public TextView titleView;

    public GroupViewHolder() {
    }
}
