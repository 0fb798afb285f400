package net.daum.android.mail.legacy.setting.activity;

import app.errors.SettingListAdapter;
import app.setting.GeneralSettingsAdapter;
import app.settings2.SettingBaseActivity;

import net.daum.android.mail.R;

public class NormalSettingActivity extends SettingBaseActivity {
    @Override
    public final SettingListAdapter createAdapter() {
        return new GeneralSettingsAdapter(this);
    }

    @Override
    public final String getScreenTitle() {
        return getString(R.string.setting_normal);
    }
}
