/*
 * Groups a flat list of address items into index-bar sections for an expandable list, and draws
 * the section headers and address rows. setList and removeChild store the items and rebuild the
 * sections. buildSections picks a section name for each item from the first character of its jaso
 * and the index bar characters, addItemToSection files the item under that name, and the section
 * names are then sorted into index-bar order. The header and row views read the sections through
 * getChild. Row toggles go through toggleCheck, which asks the listener before keeping a selection
 * change, and group-button and delete-button taps are passed to the same listener.
 */
package net.daum.android.solmail.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.daum.android.solmail.R;
import net.daum.android.solmail.address.RecentAddressItem;
import net.daum.android.solmail.address.SolAddressManager;
import net.daum.android.solmail.address.base.AddressItem;
import net.daum.android.solmail.profile.ProfileManager;
import net.daum.android.solmail.util.FontUtils;
import net.daum.android.solmail.util.LogUtils;
import net.daum.android.solmail.util.SStringUtils;
import net.daum.android.solmail.util.UIUtils;
import net.daum.android.solmail.widget.CheckableRelativeLayout;
import net.daum.android.solmail.widget.IndexBarView;
import net.daum.android.solmail.widget.MailLayoutInflater;

import org.apache.commons.lang.ArrayUtils;

public class AddressAdapter extends BaseExpandableListAdapter {

    /**
     * changeSelected returns whether a toggled selection may stand; false makes toggleCheck undo
     * it. selectedGroupInformation receives the group item behind a tapped group button, and
     * deleteItem receives the item behind a tapped delete button.
     */
    public interface OnAddressAdapterListener {
        boolean changeSelected(AddressItem item);
        void selectedGroupInformation(AddressItem item);
        void deleteItem(AddressItem address);
    }
    
    private final static String LOG_TAG = AddressAdapter.class.getSimpleName();

    private Context context;

    /**
     * Section names in display order, each upper-cased with the default locale; a name's index
     * here is its group position in the list.
     */
    private List<String> groups;
    /**
     * Items of each section in the order they were filed; getChild indexes into these lists.
     */
    private Map<String, List<AddressItem>> groupChildren;
    /**
     * Per-section membership sets that mirror groupChildren, used to drop an item already filed in
     * the same section, as judged by the item's equals and hashCode.
     */
    private Map<String, HashSet<AddressItem>> childSets;
    /**
     * Source list, kept by reference from setList, so removeChild removes from the caller's list
     * as well.
     */
    private List<AddressItem> items;

    /**
     * Only the value 3 changes rows: it shows the delete button and hides the group button.
     */
    private int listType;

    private OnAddressAdapterListener listener;

    public AddressAdapter(Context context) {
        this.context = context;
        items = new ArrayList<AddressItem>();
        groups = new ArrayList<String>();
        groupChildren = new HashMap<String, List<AddressItem>>();
        childSets = new HashMap<String, HashSet<AddressItem>>();
    }

    /**
     * Replaces the items and rebuilds every section; nothing here calls notifyDataSetChanged, so
     * the caller must trigger a redraw.
     */
    public void setList(List<AddressItem> items) {
        this.items = items;
        refreshSections();

    }

    /**
     * Files each item into one section by the first character of its jaso; items whose jaso is
     * null or empty are skipped and never shown.
     */
    private void buildSections(List<AddressItem> addressItemList) {
        Context context = this.context;
        // Whether any item is a group is passed to IndexBarView.getIndexCharacter, so it is
        // computed over the whole list before any item is filed.
        boolean containsGroup = false;
        for (AddressItem item : addressItemList) {
            if (item.isGroup()) {
                containsGroup = true;
                break;
            }
        }

        String[] indexCharacter = IndexBarView.getIndexCharacter(context, containsGroup);

        for (AddressItem item : addressItemList) {
            String sectionName = "#";
            boolean isOnThisCategory = false;

            try {
                if (item.getJaso() == null || item.getJaso().length() <= 0) {
                    continue;
                } else {
                    // get Target Section Name
                    char startCharacterOfSection = item.getJaso().charAt(0);
                    // Upper-cased so a lower-case first letter still matches an upper-case index
                    // entry.
                    String sta = String.valueOf(startCharacterOfSection).toUpperCase(Locale.getDefault());

                    // Items whose type equals the RecentAddressItem class name, ignoring case, go
                    // to a section of that name whatever their first character is; getGroupView
                    // draws that section as a blank spacer with no title.
                    String recentSection = RecentAddressItem.class.getSimpleName();
                    if(item.getType().equalsIgnoreCase(recentSection)) {
                        addItemToSection(recentSection, item);
                        continue;
                    }

                    // targetIndex : location of IndexBar
                    int targetIndex = ArrayUtils.indexOf(indexCharacter, sta);
                    // Group items go to the group section only when the index bar contains that
                    // label; otherwise they fall through to the character rules below like any
                    // other item.
                    if (item.isGroup() && ArrayUtils.indexOf(indexCharacter, "그룹") >= 0) {
                        addItemToSection("그룹", item);
                        continue;
                    }

                    // match with each section characters section.put("ㄱ") ,
                    // "A" ..
                    if (startCharacterOfSection != '#' && targetIndex >= 0) {
                        // An exact match files the item under its own first character; the raw
                        // character is passed on and upper-cased later in addItemToSection.
                        addItem(startCharacterOfSection, item);
                        continue;
                    }

                    // With no exact match, the character is mapped to a nearby entry.
                    // isEngOrNumOnly is set only when the first index entry is in the hiragana
                    // range, and then only hiragana start characters qualify; for any other index
                    // bar the range test below applies.
                    boolean isEngOrNumOnly = false;

                    final char start = indexCharacter[0].charAt(0);

                    // index bar starts with hiragana
                    if ('\u3041' <= start && '\u3094' >= start) {
                        isEngOrNumOnly = true;
                    } else {
                        isEngOrNumOnly = false;
                    }

                    // The character qualifies when it lies between the first entry's character and
                    // the last letter entry's character, both inclusive.
                    if (!isEngOrNumOnly) {
                        if (indexCharacter[0].charAt(0) <= startCharacterOfSection) {
                            int len = indexCharacter.length;
                            char end = indexCharacter[0].charAt(0);

                            // Scans from the end for the last letter entry, skipping the A-Z and #
                            // buckets, whose first characters are not letter bounds.
                            for (int i = len - 1; i >= 0; i--) {
                                if ("A-Z".equals(indexCharacter[i]) || "#".equals(indexCharacter[i])) {
                                    continue;
                                }

                                end = indexCharacter[i].charAt(0);
                                break;
                            }
                            if (end >= startCharacterOfSection) {
                                isOnThisCategory = true;
                            }
                        }
                    } else if ('\u3041' <= startCharacterOfSection && '\u3094' >= startCharacterOfSection) {
                        isOnThisCategory = true;
                    }

                    // Picks the entry just before the first entry whose first character is
                    // greater. For example, with entries whose first characters are c0 < c1 < c2
                    // and a start character between c1 and c2, the loop stops at c2 and the
                    // section is c1. If no entry is greater, sectionName stays # and the item goes
                    // under #.
                    if (isOnThisCategory) {
                        int len = indexCharacter.length;
                        for (int i = 0; i < len; i++) {
                            if (indexCharacter[i].charAt(0) > startCharacterOfSection) {
                                sectionName = indexCharacter[i - 1].charAt(0) + "";
                                break;
                            }
                        }
                        addItem(sectionName.charAt(0), item);
                    } else if (ArrayUtils.indexOf(indexCharacter, "A-Z") >= 0
                            && ((startCharacterOfSection >= 'A')
                            && startCharacterOfSection <= 'z')) {
                        // Other characters from 'A' to 'z' in char order go to the A-Z bucket when
                        // the index bar has one; everything else goes under #.
                        addItemToSection("A-Z", item);
                    } else {
                        addItem('#', item);
                    }
                }
            } catch (Exception e) {
                // A failure on one item is reported and only that item is left out; the loop moves
                // on to the next item.
                LogUtils.makeCrashReport(LOG_TAG, "generateSectionMap:", e);
            }


        }

        // international sort
        Collections.sort(groups, (str1, str2) -> {
            // Sections are ordered by their position in the index bar. A name not found there gets
            // -1 and sorts first, and because Collections.sort is stable, such sections keep the
            // order in which they were created.
            int i1 = ArrayUtils.indexOf(indexCharacter, str1);
            int i2 = ArrayUtils.indexOf(indexCharacter, str2);
            if (i1 > i2) {
                return 1;
            } else {
                return i1 < i2 ? -1 : 0;
            }
        });
    }

    private void addItem(char key, AddressItem item) {
        String name = String.valueOf(key);
        addItemToSection(name, item);

    }

    /**
     * Creates the section with its first item. Later items are appended only if they are not
     * already in that section's set, so the list and the set stay in step. Names are upper-cased
     * with the default locale, so 'a' and 'A' share one section.
     */
    private void addItemToSection(String name, AddressItem item) {
        String string = name.toUpperCase(Locale.getDefault());
        if (groups.contains(string)) {
            if (!childSets.get(string).contains(item)) {
                groupChildren.get(string).add(item);
                childSets.get(string).add(item);
            }
        } else {
            groups.add(string);
            List<AddressItem> list = new ArrayList<AddressItem>();
            list.add(item);
            groupChildren.put(string, list);
            HashSet<AddressItem> set = new HashSet<AddressItem>();
            set.add(item);
            childSets.put(string, set);
        }
    }

    /**
     * groups and groupChildren are emptied before rebuilding, so a section that has lost all its
     * items disappears.
     */
    private void refreshSections() {
        groups.clear();
        groupChildren.clear();
        buildSections(items);
    }

    /**
     * Removes the item from the source list and rebuilds all sections; the listener is not told
     * here.
     */
    public void removeChild(AddressItem item) {
        items.remove(item);
        refreshSections();
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        String string = groups.get(groupPosition);

        int heightDip = 7;

        AbsListView.LayoutParams param = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.WRAP_CONTENT,
                UIUtils.convertDipToPx(context, heightDip));

        // outside panel
        RelativeLayout dLayout = new RelativeLayout(context);
        if(string.equalsIgnoreCase(RecentAddressItem.class.getSimpleName())) {
            param.height = UIUtils.convertDipToPx(context, heightDip);
            dLayout.setLayoutParams(param);
        }else {
            heightDip = 41;
            param.height = UIUtils.convertDipToPx(context, heightDip) + 1;
            dLayout.setLayoutParams(param);
            dLayout.setBackgroundColor(Color.WHITE);

            //line
            if (groupPosition != 0) {
                View seperateLine = new View(this.context);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, UIUtils.convertDipToPx(context, 0.5f));
                lp.setMargins(0, UIUtils.convertDipToPx(context, 7), 0, 0);
                seperateLine.setLayoutParams(lp);
                seperateLine.setBackgroundColor(0xfff0f0f0);
                dLayout.addView(seperateLine);
            }

            TextView title = null;
            // A title is reused only when convertView is itself a TextView; otherwise a new styled
            // one is built. Its text is set again below in both cases.
            if (convertView instanceof TextView) {
                title = (TextView) convertView;
            } else {
                title = new TextView(this.context);
                title.setFocusable(true);
                title.setHeight(UIUtils.convertDipToPx(context, heightDip));
                title.setGravity(Gravity.BOTTOM);
                title.setPadding(UIUtils.convertDipToPx(context, 16), 0, 0, 0);
                title.setTextSize(14);
                title.setText(groups.get(groupPosition));
                FontUtils.applyBold(title, false);
                title.setTextColor(0xff666666);
            }
            title.setText(string);
            dLayout.addView(title);
        }

        return dLayout;
    }

    /**
     * Reuses the inflated row and the ViewHolder stored in its tag. Because rows are recycled, the
     * checked state, listeners, button visibility and texts are set on each call instead of once
     * at inflation.
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        final ViewHolder holder;
        final AddressAdapter adapter = this;
        if (convertView == null) {
            convertView = MailLayoutInflater.inflate(context, R.layout.address_tab_list_row_new, null, false);
            holder = new ViewHolder();
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.AddressCheck);
            holder.profileView = (TextView) convertView.findViewById(R.id.address_tab_profile_text);
            holder.nameView = (TextView) convertView.findViewById(R.id.address_tab_address_name);
            holder.groupButton = (ImageView) convertView.findViewById(R.id.address_tab_group_btn);
            holder.emailView = (TextView) convertView.findViewById(R.id.address_tab_address_email);
            holder.deleteButton = (ImageView) convertView.findViewById(R.id.address_tab_delete_btn);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final AddressItem item = (AddressItem) getChild(groupPosition, childPosition);
        // The row's root view must be a CheckableRelativeLayout. Its checked state comes from the
        // item and is copied to the checkbox before the background and profile are drawn.
        holder.rowLayout = (CheckableRelativeLayout) convertView;
        holder.rowLayout.setChecked(item.isSelected());
        holder.checkBox.setChecked(holder.rowLayout.isChecked());
        bindRow(context, holder);

        // The listener captures this item and holder, so it is replaced on every bind.
        holder.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> adapter.onCheckedChanged(holder, item, buttonView, isChecked));
        // Encodes the position as group_child, for example "2_5" for child 5 of section 2;
        // onGroupButtonClick splits it back to find the item.
        holder.groupButton.setTag(groupPosition + "_" + childPosition);


        if (item.isGroup()) {
            holder.groupButton.setVisibility(View.VISIBLE);
            // Group rows reserve an 85dp right margin on the name and email lines so the text does
            // not run under the group button.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            int blank = UIUtils.convertDipToPx(context, 85); // set blank for group button
            lp.setMargins(0, 0, blank, 0);
            holder.nameView.setLayoutParams(lp);
            lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(0, UIUtils.convertDipToPx(context, 5), blank, 0);
            holder.emailView.setLayoutParams(lp);
            holder.nameView.setText(context.getResources().getString(R.string.address_group_prefix) + item.getName());
            // The email line sums up the group. With 4 members it shows the first member's name
            // followed by the template filled with 3, with one member only that name, and with no
            // first member found the literal text EMPTY.
            AddressItem groupMember = SolAddressManager.getInstance().getFirstItemFromGroupList(item);

            if (groupMember != null) {
                if (item.isGroup() && item.getGroupCount() > 1) {
                    holder.emailView.setText(groupMember.getName() + " " + SStringUtils.getTemplateMessage(context, R.string.bubble_etc_template, String.valueOf(item.getGroupCount() - 1)));
                } else if (item.getGroupCount() == 1) {
                    holder.emailView.setText(groupMember.getName());
                }

            } else {
                holder.emailView.setText("EMPTY");
            }

        } else {
            holder.groupButton.setVisibility(View.GONE);
            holder.nameView.setText(item.getName());
            holder.emailView.setText(item.getEmail());
        }

        holder.groupButton.setOnClickListener(v -> adapter.onGroupButtonClick(v));

        // list type 3 shows the delete button
        if(listType == 3) {
            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.deleteButton.setOnClickListener(v -> adapter.onDeleteClick(item, v));

            // The delete button takes the group button's place, so the group button is hidden even
            // on group rows.
            if (holder.groupButton.getVisibility() != View.GONE) {
                holder.groupButton.setVisibility(View.GONE);
            }
        } else {
            holder.deleteButton.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Only redraws the background and profile from the checkbox's new state; the item's selection
     * is changed in toggleCheck, not here.
     */
    private void onCheckedChanged(ViewHolder holder, AddressItem item, CompoundButton buttonView, boolean isChecked) {
        bindRow(context, holder);
    }

    /**
     * Reads the position from the tag set in getChildView. A tag that does not parse, or a
     * position out of range, is logged instead of thrown.
     */
    private void onGroupButtonClick(View v) {
        try {
            String[] tags = v.getTag().toString().split("_");
            int groupIndex = Integer.parseInt(tags[0]);
            final AddressItem item = (AddressItem) getChild(groupIndex, Integer.parseInt(tags[1]));

            if (listener != null) {
                listener.selectedGroupInformation(item);
            }

        } catch (Exception e) {
            LogUtils.makeCrashReport(LOG_TAG, "", e);
        }
    }

    /**
     * Logs the email in masked form, then hands the item to the listener.
     */
    private void onDeleteClick(final AddressItem item, View v) {
        LogUtils.d(LOG_TAG, "deleteBtn Clicked!   : " + LogUtils.getMaskedEmail(item.getEmail()));
        listener.deleteItem(item);
    }

    /**
     * Draws the background first, then the profile; both read the checked state from the holder's
     * views, so the holder must already be bound to the current row.
     */
    private static void bindRow(Context context, ViewHolder holder) {
        bindRowBackground(context, holder);
        bindProfileName(context, holder);
    }

    /**
     * Checked rows get a flat highlight color, while unchecked rows get the selector drawable so
     * pressed feedback still shows.
     */
    private static void bindRowBackground(Context context, ViewHolder holder) {
        if (holder.checkBox.isChecked()) {
            holder.rowLayout.setBackgroundColor(UIUtils.getColor(context, R.color.c_f6f6f6));
        } else {
            UIUtils.setBackground(
                    holder.rowLayout,
                    UIUtils.getDrawable(context, R.drawable.selector_message_list_row_bg)
            );
        }
    }

    private static void bindProfileName(Context context, ViewHolder holder) {
        ProfileManager.setProfile(holder.profileView, context.getResources(), holder.rowLayout.isChecked());
    }

    /**
     * Views of one row, kept in the row's tag so a recycled row skips findViewById.
     */
    final class ViewHolder {
        CheckableRelativeLayout rowLayout;
        CheckBox checkBox;
        TextView profileView;
        TextView nameView;
        TextView emailView;
        ImageView groupButton;
        ImageView deleteButton;
    }

    public void setListType(int type) {
        listType = type;
    }

    /**
     * Flips the item's selection, then asks the listener. If there is no listener, or it returns
     * false, the flip is undone. The list is redrawn in both cases.
     */
    public void toggleCheck(int groupPosition, int childPosition) {
        AddressItem item = (AddressItem) getChild(groupPosition, childPosition);

        // toggle AddressItem's check state
        item.setSelected(!item.isSelected());
        // notify listener that this item is changed
        if (listener != null ? !listener.changeSelected(item) : true) {
            // revert AddressItem's check state
           item.setSelected(!item.isSelected());
        }
        // refresh list
        notifyDataSetChanged();
    }

    /**
     * Unlike getChildrenCount, this makes no range or null checks, so positions must come from the
     * current sections.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groupChildren.get(groups.get(groupPosition)).get(childPosition);
    }

    /**
     * Ids are positions within a section and shift whenever the sections are rebuilt, which fits
     * hasStableIds returning false.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Returns 0 instead of throwing for a position past the end or a section with no child list.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        if(groups != null &&
                groups.size() > groupPosition &&
                groups.get(groupPosition) != null &&
                groupChildren != null &&
                groupChildren.get(groups.get(groupPosition)) != null) {
            return groupChildren.get(groups.get(groupPosition)).size();
        }else {
            return 0;
        }
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Returns the live list, not a copy, so changes made by the caller alter the adapter's
     * sections.
     */
    public List<String> getGroups() {
        return groups;
    }

    @Override
    public int getGroupCount() {
        if(groups != null) {
            return groups.size();
        }else {
            return 0;
        }
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Counts the source items, not the sections, so items skipped for an empty jaso still make the
     * adapter non-empty.
     */
    @Override
    public boolean isEmpty() {
        return items.size() <= 0;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public void setOnAddressAdapterListener(OnAddressAdapterListener listener) {
        this.listener = listener;
    }

}
