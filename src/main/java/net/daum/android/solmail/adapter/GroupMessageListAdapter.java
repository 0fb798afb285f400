/*
 * Feeds an ExpandableListView with messages that DMessageGroup splits into group keys, each key
 * mapping to its list of child messages. refreshGroups rebuilds the key list and the
 * key-to-children map from items. It runs at construction, after removeChild, and on every
 * notifyDataSetChanged or notifyDataSetInvalidated, so the grouped view follows the latest items.
 * Group rows are thin blank spacers. Child rows are built by MessageHolder from the layout chosen
 * in setLayout, the current-year and today cut-offs, the row's flat position and its checked flag.
 * Listeners and the checked map come in through setters before rows are drawn.
 */
package net.daum.android.solmail.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.daum.android.solmail.MailApplication;
import net.daum.android.solmail.R;
import net.daum.android.solmail.env.EnvManager;
import net.daum.android.solmail.model.DMessageGroup;
import net.daum.android.solmail.model.MessageHolder;
import net.daum.android.solmail.model.SMessage;
import net.daum.android.solmail.model.folder.base.SFolder;
import net.daum.android.solmail.util.DateUtils;
import net.daum.android.solmail.util.DeviceUtils;
import net.daum.android.solmail.util.UIUtils;
import net.daum.android.solmail.widget.Star;

public class GroupMessageListAdapter extends BaseExpandableListAdapter {

    protected Context context;

    protected SFolder folder;
    /**
     * Flat source list; the grouped structures below are derived from it and must be rebuilt by
     * refreshGroups whenever it changes.
     */
    protected List<SMessage> items = null;
    /**
     * Group keys in display order; each key indexes childrenByGroup.
     */
    private List<String> groups;
    private Map<String, List<SMessage>> childrenByGroup;
    /**
     * Pixel height of each group spacer row, converted from 0.1 dip.
     */
    private int groupHeight;
    private int dividerWidth;

    protected LayoutInflater inflater;
    protected int layoutId;

    /**
     * Held weakly so the adapter does not keep the caller's selection map alive; once the map is
     * collected, every row reads as unchecked.
     */
    protected WeakReference<Map<Long, Boolean>> weakCheckedMap;

    protected View.OnClickListener onClickListener;
    protected Star.OnStarChangeListener onStarChangeListener;
    protected ExpandableListView.OnChildClickListener onChildClickListener;
    protected AdapterView.OnItemLongClickListener onItemLongClickListener;
    protected Activity activity;
    protected int themeId;

    /**
     * Millisecond cut-offs passed to MessageHolder with each child row; refreshGroups recomputes
     * them on every regroup rather than fixing them at construction.
     */
    protected long curYear;
    protected long today;

    public GroupMessageListAdapter(Activity activity, SFolder folder, List<SMessage> items) {
        this.context = activity.getApplicationContext();
        this.activity = activity;
        this.items = items;
        this.folder = folder;
        // Both containers must exist before refreshGroups runs, because it clears and refills them
        // in place.
        groups = new ArrayList<String>();
        childrenByGroup = new HashMap<String, List<SMessage>>();
        refreshGroups();
        setLayout(activity);
        groupHeight = UIUtils.convertDipToPx(context, 0.1f);
        dividerWidth = UIUtils.convertDipToPx(context, 5);
    }

    private void refreshGroups() {
        Calendar c = Calendar.getInstance();
        // Month 0, day 1, at 00:00:00 gives the start of January of the current year in local
        // time.
        c.set(c.get(Calendar.YEAR), 0, 1, 0, 0, 0);
        curYear = c.getTimeInMillis();
        today = DateUtils.getToday().getTime();
        
        // The lists are cleared and refilled rather than replaced, so the same list and map
        // instances stay in use.
        groups.clear();
        childrenByGroup.clear();
        DMessageGroup messageGroup = new DMessageGroup(items);
        groups.addAll(messageGroup.getGroup());
        childrenByGroup.putAll(messageGroup.getChild());
    }

    /**
     * Picks one of four row layouts from two choices: attachment-filtered list or not, and preview
     * shown or not. The layout stays fixed until setLayout is called again, while getChildView
     * rechecks the preview setting for each row.
     */
    protected void setLayout(Activity activity) {
        inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        themeId = EnvManager.getInstance().getFontTheme();
        if (MailApplication.getInstance().isAttachmentFilteredList()) {
            if (isPreviewShown()) {
                layoutId = R.layout.fragment_message_list_row_attach_with_folder;
            } else {
                layoutId = R.layout.fragment_message_list_row_attach_with_folder_no_preview;
            }
        } else {
            if (isPreviewShown()) {
                layoutId = R.layout.fragment_message_list_row_with_folder;
            } else {
                layoutId = R.layout.fragment_message_list_row_with_folder_no_preview;
            }
        }
    }

    /**
     * Removes the message from the flat list by equals and regroups, but does not notify the view;
     * callers still need notifyDataSetChanged, which regroups once more.
     */
    public void removeChild(SMessage message) {
        items.remove(message);
        refreshGroups();
    }


    private boolean isPreviewShown() {
        // A preview is shown only when the folder shows bodies and the global preview setting is
        // on; otherwise this returns false without reading the setting.
        return (folder.showBody()) ? EnvManager.getInstance().isDisplayPreview() : false;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public void setOnStarChangeListener(Star.OnStarChangeListener onStarChangeListener) {
        this.onStarChangeListener = onStarChangeListener;
    }

    public void setOnChildClickListener(ExpandableListView.OnChildClickListener onChildClickListener) {
        this.onChildClickListener = onChildClickListener;
    }

    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    /**
     * Replaces the source list; the overridden notifyDataSetChanged regroups from the new list
     * before the view refreshes.
     */
    public void updateData(List<SMessage> list) {
        this.items = list;
        this.notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        // Regrouping before super keeps getGroupCount and getChildrenCount in step with items when
        // the view queries them again.
        refreshGroups();
        super.notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetInvalidated() {
        refreshGroups();
        super.notifyDataSetInvalidated();
    }

    @Override
    public int getGroupCount() {
        if (groups != null) {
            return groups.size();
        } else {
            return 0;
        }
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Out-of-range positions, null keys, and keys without a child list all count as zero
        // children instead of throwing.
        if (groups != null && groups.size() > groupPosition && groups.get(groupPosition) != null) {
            if (childrenByGroup != null && childrenByGroup.get(groups.get(groupPosition)) != null) {
                return childrenByGroup.get(groups.get(groupPosition)).size();
            }
        }
        return 0;
    }

    @Override
    public String getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public SMessage getChild(int groupPosition, int childPosition) {
        // Unlike getChildrenCount, this has no guards, so a bad position or a missing key throws.
        return childrenByGroup.get(groups.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Packs both positions into one id. For example, group 2 and child 5 give 2*1000000+5 =
        // 2000005, which stays distinct while each group has fewer than a million children.
        int MAX_PER_GROUP = 1000000;
        return groupPosition * MAX_PER_GROUP + childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are derived from positions, which shift on every regroup, so they are reported as
        // unstable.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        RelativeLayout item = null;
        // A convertView is reused only when it carries a tag; the spacer views built here set
        // none.
        if (convertView == null || (convertView != null && convertView.getTag() == null)) {
            item = new RelativeLayout(context);
            item.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, groupHeight));
            item.setBackgroundResource(R.color.white);
            // For folders whose account id is -1L, the spacer gets a strip dividerWidth wide,
            // pinned to the right edge at full height.
            if (folder.getAccountId() == -1L) {
                View divider = new View(context);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(dividerWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                divider.setLayoutParams(layoutParams);
                divider.setBackgroundColor(0xFF8085A2);
                item.addView(divider);
            }
        } else {
            return convertView;
        }
        return item;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        SMessage item = getChild(groupPosition, childPosition);
        // parent must be the ExpandableListView itself, or the cast throws.
        ExpandableListView listView = (ExpandableListView) parent;
        listView.setChildDivider(new ColorDrawable(0xFFF6F6F6));
        // The flat index counts group spacer rows as well. For example, if group 0 is expanded
        // with 3 children, child 0 of group 1 sits at 5: spacer, three children, spacer, then that
        // child.
        int flatPosition = getFlatPosition(listView, groupPosition, childPosition);

        Map<Long, Boolean> checkedMap;
        // Defaults to unchecked when no map was set, the map was collected, or it has no entry for
        // this message id.
        boolean check = false;
        if (weakCheckedMap != null) {
            checkedMap = weakCheckedMap.get();
            if (checkedMap != null && checkedMap.containsKey(item.getId())) {
                check = checkedMap.get(item.getId());
            }
        }
        boolean previewShown = isPreviewShown();
        // API 15 and lower use the simple view, which takes no layoutId. Newer versions pick
        // either the attachment view, which also receives the child-click and long-click
        // listeners, or the regular view.
        if (DeviceUtils.getSDKVersion() <= 15)
            return MessageHolder.getSimpleView(context, parent, folder, item, convertView, inflater, onClickListener, onStarChangeListener, curYear, today, flatPosition, check, previewShown);
        else {
            if (MailApplication.getInstance().isAttachmentFilteredList())
                return MessageHolder.getAttachView(context, activity, parent, folder, item, convertView, inflater, layoutId
                        , onClickListener, onStarChangeListener, curYear, today, flatPosition, check, onChildClickListener, onItemLongClickListener, previewShown);
            else
                return MessageHolder.getView(context, parent, folder, item, convertView, inflater, layoutId, onClickListener, onStarChangeListener, curYear, today, flatPosition, check, previewShown);
        }
    }

    protected int getFlatPosition(ExpandableListView parent, int groupPosition, int childPosition) {
        // Converts the packed group/child position into the list's flat row index.
        return parent.getFlatListPosition(ExpandableListView.getPackedPositionForChild(groupPosition, childPosition));
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public void setWeakCheckedMap(Map<Long, Boolean> weakCheckedMap) {
        // Wraps the caller's map weakly, so the caller must keep a strong reference for checked
        // states to persist.
        this.weakCheckedMap = new WeakReference<Map<Long, Boolean>>(weakCheckedMap);
    }
}
