/*
 * On each refresh, rebuilds the adapter's items from scratch: a blank header row (style 11, type
 * 13), then one switch row per account in list order, then a closing row of style 8. After that it
 * tells the list to redraw.
 */
package app.setting;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import app.errors.SettingListAdapter;
import app.setting.ui.ItemConfig;
import app.update.EnvManager;
import net.daum.android.mail.legacy.model.Account;

/**
 * Unread badge settings: one switch row per account (set in accounts before the list shows),
 * checked while the account's unread count goes into the app icon badge.
 */
public final class BadgeSettingAdapter extends SettingListAdapter {
    public List<Account> accounts;

    public BadgeSettingAdapter(final Context context) {
        super(context);
    }

    @Override
    public final void refresh() {
        // Clearing first keeps repeated refreshes from adding the rows twice.
        items.clear();

        ArrayList<ItemConfig> section1 = new ArrayList<>();

        ItemConfig section = new ItemConfig();
        section.style = 11;
        section.title = "normal_blank";
        section.type = 13;
        section1.add(section);

        // When accounts is null or empty, only the header and closing rows are shown.
        if (accounts != null) {
            for (Account account : accounts) {
                section = new ItemConfig();
                section.style = 3;
                section.title = account.getDisplayName();
                // The checked state is read from EnvManager by account id on every refresh. It is
                // not kept on the row.
                section.checked = EnvManager.getInstance().isUnreadBadgeEnabled(account.getId());
                // The toggle listener gets this adapter and the account's id.
                section.clickListener = new UnreadBadgeToggleListener(this, account.getId());
                section1.add(section);
            }
        }

        section = new ItemConfig();
        section.style = 8;
        section1.add(section);

        items.addAll(section1);
        notifyDataSetChanged();
    }
}
