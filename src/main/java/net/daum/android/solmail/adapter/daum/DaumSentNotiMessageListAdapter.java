/*
 * Supplies the child rows of a grouped, expandable list of sent-notification messages, building
 * each row with a button through MessageHolder. setLayout stores only the system layout inflater.
 * getChildView casts the child to DaumSentNotiMessage, works out its flat position and checked
 * state, and passes them to a row builder chosen by API level.
 */
package net.daum.android.solmail.adapter.daum;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import java.util.List;
import java.util.Map;

import net.daum.android.solmail.adapter.GroupMessageListAdapter;
import net.daum.android.solmail.model.MessageHolder;
import net.daum.android.solmail.model.SMessage;
import net.daum.android.solmail.model.daum.DaumSentNotiMessage;
import net.daum.android.solmail.model.folder.base.SFolder;
import net.daum.android.solmail.util.DeviceUtils;

public class DaumSentNotiMessageListAdapter extends GroupMessageListAdapter {

    public DaumSentNotiMessageListAdapter(Activity activity, SFolder folder, List<SMessage> messages) {
        super(activity, folder, messages);
    }

    @Override
    public void setLayout(Activity activity) {
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
            View convertView, ViewGroup parent) {

        // Every child in this adapter must be a DaumSentNotiMessage, or this cast throws
        // ClassCastException.
        DaumSentNotiMessage msg = (DaumSentNotiMessage) getChild(groupPosition, childPosition);

        // The parent must be an ExpandableListView for this cast to succeed.
        int position = getFlatPosition((ExpandableListView) parent,groupPosition, childPosition);

        boolean isChecked = false;
        Map<Long,Boolean> map;
        // The checked state defaults to false when the holder is null, its get() returns null, or
        // the message id is not a key.
        if (weakCheckedMap != null && (map = weakCheckedMap.get()) != null && map.containsKey(msg.getId())) {
            isChecked = (boolean) map.get(msg.getId());
        }

        // The API-level split matches the reserve-message adapter: level 15 and below get the
        // simple row view.
        if (DeviceUtils.getSDKVersion() <= 15) {
            return MessageHolder.getSimpleListWithButtonView(context, parent, folder, msg, convertView,
                    inflater, onClickListener, curYear, today, position, isChecked);
        }

        return MessageHolder.getListWithButtonView(context, parent, folder, msg, convertView, inflater,
                onClickListener, curYear, today,position,isChecked);
    }


}
