/*
 * Settings screen for the unread badge option. It builds on AbstractSettingActivity by supplying a
 * title, a list adapter and the shared base layout; the rows come from
 * SettingUnreadBadgeListAdapter.
 */
package net.daum.android.solmail.activity.setting;

import net.daum.android.solmail.R;
import net.daum.android.solmail.activity.setting.adapter.AbstractSettingAdapter;
import net.daum.android.solmail.activity.setting.adapter.SettingUnreadBadgeListAdapter;

public class UnreadBadgeSettingActivity extends AbstractSettingActivity {


	@Override
    protected String getSettingTitle() {
        return getString(R.string.setting_title_unread_badge);
    }

    @Override
    protected AbstractSettingAdapter makeAdapter() {
        return new SettingUnreadBadgeListAdapter(this);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_setting_base;
    }
}
