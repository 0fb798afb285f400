/*
 * Shows the notification settings screen for the account named by the "accountId" intent extra,
 * using the shared settings base with a notification adapter. When the alarm push settings screen
 * returns, it logs the account's current push type and heads-up setting.
 */
package net.daum.android.solmail.activity.setting;

import android.content.Intent;
import android.os.Bundle;

import net.daum.android.solmail.R;
import net.daum.android.solmail.account.AccountManager;
import net.daum.android.solmail.activity.setting.adapter.AbstractSettingAdapter;
import net.daum.android.solmail.activity.setting.adapter.MailNotiSettingAdapter;
import net.daum.android.solmail.model.Account;

public class MailNotiSettingActivity extends AbstractSettingActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected String getSettingTitle() {
		return getString(R.string.notice);
	}
	
	@Override
	protected AbstractSettingAdapter makeAdapter(){
		Intent intent = getIntent();
		// A missing extra gives 0; makeAdapter returns null when no account matches the id.
		long accountId = intent.getLongExtra("accountId", 0L);
		
		Account account = AccountManager.getInstance().getAccount(accountId);
		if(account == null)
			return null;
		
		return new MailNotiSettingAdapter(this, account);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// returning from the alarm push settings screen
		if (requestCode == 2061) {
			// Each click label is the key, a space and the current value, for example
			// "notification_alarm_headup true".
			sendClick("notification_alarm_type " + this.getAccount().getSettings().getPushType());
			sendClick("notification_alarm_headup " + this.getAccount().getSettings().isShowHeadsUpNotification());
		}
	}

	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_setting_base;
	}

}
