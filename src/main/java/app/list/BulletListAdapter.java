/*
 * Adapter whose rows are ColoredItemViewHolder instances over mail_dialog_bullet_list_row,
 * inflated with attachToRoot false so the parent supplies layout parameters without the row being
 * added to it.
 */
package app.list;

import android.content.Context;
import android.view.ViewGroup;

import java.util.List;

import net.daum.android.mail.R;
import android.view.LayoutInflater;

public final class BulletListAdapter extends ViewHolderAdapter {
    @Override
    public final ViewHolder createViewHolder(ViewGroup cViewGroup) {
        return new ColoredItemViewHolder(this, LayoutInflater.from(context).inflate(R.layout.mail_dialog_bullet_list_row, cViewGroup, false));
    }

    public BulletListAdapter(Context context, List list) {
        super(context, list);
    }
}
