package net.daum.android.mail.legacy.setting.activity;

import app.errors.SettingListAdapter;
import app.mail.util.MailUtils;
import app.setting.BadgeSettingAdapter;
import app.settings2.SettingBaseActivity;

import net.daum.android.mail.R;

public class UnreadBadgeSettingActivity extends SettingBaseActivity {
    @Override
    public final SettingListAdapter createAdapter() {
        BadgeSettingAdapter badgeSettingAdapter = new BadgeSettingAdapter(this);
        badgeSettingAdapter.accounts = MailUtils.getAccountManager().getAccounts();
        return badgeSettingAdapter;
    }

    @Override
    public final String getScreenTitle() {
        return getString(R.string.setting_title_unread_badge);
    }
}
