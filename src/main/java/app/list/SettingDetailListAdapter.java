/*
 * Adapter that inflates the two-line setting row layout, without attaching it to the parent, into
 * an AccountViewHolder tied to this adapter; selectedPosition is public and starts at 0.
 */
package app.list;

import android.content.Context;
import android.view.ViewGroup;

import java.util.List;

import net.daum.android.mail.R;
import android.view.LayoutInflater;

public final class SettingDetailListAdapter extends ViewHolderAdapter {
    public int selectedPosition;

    @Override
    public final ViewHolder createViewHolder(ViewGroup cViewGroup) {
        return new AccountViewHolder(this, LayoutInflater.from(context).inflate(R.layout.setting_detail_list_row_new_with_two_lines, cViewGroup, false));
    }

    public SettingDetailListAdapter(Context context, List list) {
        super(context, list);
    }
}
