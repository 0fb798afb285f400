/*
 * Supplies the child rows of a grouped, expandable message list, building each row with a button
 * through MessageHolder. setLayout stores only the system layout inflater. getChildView looks up
 * the message, its flat list position and its checked state, then passes them to one of two row
 * builders chosen by API level.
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
import net.daum.android.solmail.model.folder.base.SFolder;
import net.daum.android.solmail.util.DeviceUtils;

public class DaumReserveMessageListAdapter extends GroupMessageListAdapter {

    public DaumReserveMessageListAdapter(Activity activity, SFolder folder, List<SMessage> messages) {
        super(activity, folder, messages);
    }

    @Override
    public void setLayout(Activity activity) {
        // Only the inflater is stored here. Each row view is built later in getChildView through
        // MessageHolder.
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
            View convertView, ViewGroup parent) {
        SMessage msg = getChild(groupPosition, childPosition);

        // The cast requires the parent to be an ExpandableListView; any other parent type throws
        // ClassCastException.
        int position = getFlatPosition((ExpandableListView) parent,groupPosition, childPosition);

        boolean isChecked = false;
        Map<Long,Boolean> map;
        // weakCheckedMap's get() can return null. A missing holder, a null map, or an id with no
        // entry all leave the row unchecked.
        if (weakCheckedMap != null && (map = weakCheckedMap.get()) != null && map.containsKey(msg.getId())) {
            isChecked = (boolean) map.get(msg.getId());
        }

        // API level 15 and below use the simple row builder, and newer levels use the full one.
        // Both builders receive the same arguments.
        if (DeviceUtils.getSDKVersion() <= 15) {
            return MessageHolder.getSimpleListWithButtonView(context, parent, folder, msg, convertView,
                    inflater, onClickListener, curYear, today, position, isChecked);
        }

        return MessageHolder.getListWithButtonView(context, parent, folder, msg, convertView, inflater,
                onClickListener, curYear, today,position,isChecked);
    }

}
