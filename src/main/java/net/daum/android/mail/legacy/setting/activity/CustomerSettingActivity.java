/*
 * Settings screen titled with the customer-settings string, whose list comes from an
 * about-settings adapter. The base activity builds the rest of the screen.
 */
package net.daum.android.mail.legacy.setting.activity;

import net.daum.android.mail.R;

import app.settings2.SettingBaseActivity;

import app.setting.AboutSettingAdapter;

import app.errors.SettingListAdapter;

public class CustomerSettingActivity extends SettingBaseActivity {
	@Override
	public final String getScreenTitle() {
		return getString(R.string.setting_customer);
	}

	@Override
	public final SettingListAdapter createAdapter() {
		return new AboutSettingAdapter(this);
	}
}
