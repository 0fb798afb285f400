/*
 * Lists the members of one address group, fetched from SolAddressManager when the adapter is built
 * and sorted once by jaso with a locale-aware Collator. Each row shows a profile badge, a name and
 * an email. A member that is itself a group shows the group prefix and a one-line summary of its
 * own members in place of an email. The member list is loaded only in the constructor, so a new
 * adapter is needed to show later group changes.
 */
package net.daum.android.solmail.adapter;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import net.daum.android.solmail.MailApplication;
import net.daum.android.solmail.R;
import net.daum.android.solmail.address.SolAddressManager;
import net.daum.android.solmail.address.base.AddressItem;
import net.daum.android.solmail.env.EnvManager;
import net.daum.android.solmail.profile.ProfileManager;
import net.daum.android.solmail.profile.model.EmailProfileModel;
import net.daum.android.solmail.util.SStringUtils;
import net.daum.android.solmail.widget.MailLayoutInflater;

public class AddressGroupListAdapter extends BaseAdapter {

    private Context context;
    private List<AddressItem> items = new ArrayList<AddressItem>();

    public AddressGroupListAdapter(Context context, AddressItem item) {
        this.context = context;
        items = SolAddressManager.getInstance().getGroupList(item);
        Collections.sort(items, (group, member) -> compareByJaso(group, member));
    }

    /**
     * Chooses the collation locale on every comparison. On API 17 and later, a language type other
     * than -1 selects an entry of MailApplication.supportLocales; -1, or an older version, falls
     * back to the locale of the resources' configuration. Collator then orders the jaso strings by
     * that locale's rules instead of by raw char values.
     */
    private int compareByJaso(AddressItem group, AddressItem member) {
        final Locale defaultConfig = context.getResources().getConfiguration().locale;
        Locale userSetting = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            int languageCode = EnvManager.getInstance().getLanguageType();
            userSetting = languageCode != -1 ? MailApplication.supportLocales[languageCode] : defaultConfig;
        } else {
            userSetting = defaultConfig;
        }

        return Collator.getInstance(userSetting).compare(group.getJaso(), member.getJaso());
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public AddressItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = MailLayoutInflater.inflate(context, R.layout.address_group_list_row, null, false);
        }

        AddressItem item = (AddressItem) getItem(position);

        TextView profile = (TextView) convertView.findViewById(R.id.address_group_list_profile);
        TextView name = (TextView) convertView.findViewById(R.id.address_group_list_name);
        TextView email = (TextView) convertView.findViewById(R.id.address_group_list_email);

        EmailProfileModel emailProfileModel = new EmailProfileModel(item.getEmail(),null,false);
        // set Profile
        ProfileManager.setProfile(
                ProfileManager.getProfileName(item.getName(), item.getEmail()),
                emailProfileModel,
                profile,
                context.getResources()
        );

        if (item.isGroup()) {
            name.setText(context.getResources().getString(R.string.address_group_prefix) + item.getName());

            // set Address Email TextView
            List<AddressItem> groupList = SolAddressManager.getInstance().getGroupList(item);
            // The summary uses the nested group's member list, fetched again on each bind. For 3
            // members it shows the first name followed by the template filled with 2, for one
            // member only that name, and for none the literal text EMPTY.
            if(groupList.size() > 1) {
                email.setText(groupList.get(0).getName() + " " + SStringUtils.getTemplateMessage(context, R.string.bubble_etc_template, String.valueOf(groupList.size()-1)));
            } else if(groupList.size() == 1)
            {
                email.setText(groupList.get(0).getName());
            } else {
                email.setText("EMPTY");
            }
        } else {
            name.setText(item.getName());
            email.setText(item.getEmail());
        }

        return convertView;
    }
}
