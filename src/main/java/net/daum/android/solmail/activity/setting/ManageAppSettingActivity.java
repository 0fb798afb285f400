/*
 * Fills the shared settings screen with the app management title and adapter, on the base settings
 * layout.
 */
package net.daum.android.solmail.activity.setting;

import net.daum.android.solmail.R;
import net.daum.android.solmail.activity.setting.adapter.AbstractSettingAdapter;
import net.daum.android.solmail.activity.setting.adapter.ManageAppSettingAdapter;

public class ManageAppSettingActivity extends AbstractSettingActivity {

	@Override
	protected String getSettingTitle() {
		return getString(R.string.setting_manage_app);
	}

	@Override
	protected AbstractSettingAdapter makeAdapter() {
		// Unlike the per-account screens, this adapter receives only the activity and needs no
		// account extra.
		return new ManageAppSettingAdapter(this);
	}

	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_setting_base;
	}

}
