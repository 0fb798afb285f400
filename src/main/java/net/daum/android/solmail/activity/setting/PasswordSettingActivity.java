/*
 * Shows the password settings screen and keeps its enable switch in step with the result of the
 * password screen.
 */
package net.daum.android.solmail.activity.setting;

import android.content.Intent;

import net.daum.android.solmail.MailApplication;
import net.daum.android.solmail.R;
import net.daum.android.solmail.activity.setting.adapter.AbstractSettingAdapter;
import net.daum.android.solmail.activity.setting.adapter.PasswordSettingAdapter;

public class PasswordSettingActivity extends AbstractSettingActivity {

	@Override
	protected String getSettingTitle() {
		return getString(R.string.setting_password);
	}

	@Override
	protected AbstractSettingAdapter makeAdapter() {
		return new PasswordSettingAdapter(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
			// returning from the password screen
			case 1023:
				// The adapter is updated only when result data is present and its isChangePassword
				// extra is false or absent. A change-password return or a null intent leaves it
				// untouched.
				if (getAdapter() != null) {
					if (data != null && !data.getBooleanExtra("isChangePassword", false)) {
						// RESULT_OK turns the password setting on and also sets the application's
						// release-password flag; any other result code turns the setting off.
						if (resultCode == RESULT_OK) {
							((PasswordSettingAdapter) getAdapter()).setPasswordEnable(true);
							MailApplication.getInstance().setIsReleasePassword(true);
						} else {
							((PasswordSettingAdapter) getAdapter()).setPasswordEnable(false);
						}
					}
				}
				break;
		}
	}

	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_setting_base;
	}

}
