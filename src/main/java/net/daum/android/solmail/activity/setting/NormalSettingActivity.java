/*
 * Fills the shared settings screen with the general settings title and adapter, on the base
 * settings layout.
 */
package net.daum.android.solmail.activity.setting;

import net.daum.android.solmail.R;
import net.daum.android.solmail.activity.setting.adapter.AbstractSettingAdapter;
import net.daum.android.solmail.activity.setting.adapter.NormalSettingAdapter;

public class NormalSettingActivity extends AbstractSettingActivity {

	@Override
	protected String getSettingTitle() {
		return getString(R.string.setting_normal);
	}

	@Override
	protected AbstractSettingAdapter makeAdapter() {
		// A new adapter is built on each call and receives only the activity.
		return new NormalSettingAdapter(this);
	}

	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_setting_base;
	}

}
