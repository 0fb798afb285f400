package net.daum.android.mail.legacy.setting.activity;

import app.errors.SettingListAdapter;
import app.setting.ui.SettingsItemAdapter;
import app.settings2.SettingBaseActivity;

import net.daum.android.mail.R;

public class ManageAppSettingActivity extends SettingBaseActivity {
    @Override
    public final SettingListAdapter createAdapter() {
        return new SettingsItemAdapter(this);
    }

    @Override
    public final String getScreenTitle() {
        return getString(R.string.setting_manage_app);
    }
}
