/*
 * Supplies rows for a single-choice list in which each row shows one string and a radio icon that
 * is checked only at the chosen position. The items are copied from an array when the adapter is
 * built, and the choice starts at 0. setChoice moves the check mark and redraws the rows. The
 * activity is held weakly and is used only to inflate rows.
 */
package net.daum.android.solmail.dialog.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;

import net.daum.android.solmail.R;
import net.daum.android.solmail.widget.MailLayoutInflater;

public class SimpleReplyDialogAdapter extends BaseAdapter {
    ArrayList<String> items = new ArrayList<>();
    /**
     * Index into items with no range check, so getChoiceItem throws if the index is out of range,
     * including on an empty list with the default 0.
     */
    int choice = 0;
    /**
     * A weak reference does not keep the activity alive; inflation uses whatever the reference
     * returns at that moment.
     */
    WeakReference<Activity> activityRef;
    int layoutRes;
    public SimpleReplyDialogAdapter(Activity activity, String[] items, int layoutRes) {
        activityRef = new WeakReference<>(activity);
        this.layoutRes = layoutRes;
        // The array's contents are copied into the list, so later changes to the array do not show
        // up here.
        Collections.addAll(this.items, items);
    }

    public void setChoice(int choice) {
        this.choice = choice;
        // notifyDataSetChanged makes the list rebind its visible rows, so the old check mark
        // clears and the new one appears.
        notifyDataSetChanged();
    }

    public int getChoice() {
        return choice;
    }

    public String getChoiceItem() {

        return items.get(choice);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    final class ViewHolder {
        TextView title;
        ImageView icon;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Inflates a row only when there is no recycled one to reuse; the holder stored in the tag
        // saves repeating findViewById on reuse.
        if(convertView == null) {
            convertView = MailLayoutInflater.inflate(activityRef.get(), layoutRes, parent, false);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.icon = (ImageView)convertView.findViewById(R.id.icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.title.setText(items.get(position));
        // Both branches set the icon because recycled rows keep their previous one. With choice 2,
        // a row reused from position 2 for position 5 must be switched back to unchecked.
        if(position == choice)
            holder.icon.setImageResource(R.drawable.btn_radio_check);
        else
            holder.icon.setImageResource(R.drawable.btn_radio_uncheck);


        return convertView;
    }
}
