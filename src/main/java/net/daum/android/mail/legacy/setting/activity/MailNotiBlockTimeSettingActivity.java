/*
 * Edits an account's notification quiet hours: an on/off checkbox plus a start and an end time.
 * onCreate resolves the account from the "accountId" extra and closes the screen if there is none.
 * It then reads the stored range into an AlarmTimePicker and shows both times. A tap on the title
 * row flips the checkbox and saves both the flag and the range. A tap on either time opens the
 * picker, but only while the checkbox is on. onStop dismisses the picker dialog so it is not left
 * open.
 */
package net.daum.android.mail.legacy.setting.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import app.base.BaseSyncActivity;

import app.listener.CheckedChangeListener;

import app.ui.Logger2;

import dialog.DialogExtensionsKt;

import net.daum.android.mail.R;
import net.daum.android.mail.legacy.model.Account;

import app.settings.ThemeResolver;

import app.mail.util.MailUtils;

import app.setting.ui.AlarmTimePicker;
import app.setting.ui.BlockTimeClickListener;

public class MailNotiBlockTimeSettingActivity extends BaseSyncActivity implements View.OnClickListener {
	public Account account;

	public TextView titleView;
	public ViewGroup timeLayer;
	public CheckBox pushDenyCheck;
	public TextView startTimeView;
	public TextView endTimeView;
	public AlarmTimePicker timeRange;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		account = MailUtils.getAccountManager().getAccountById(getIntent().getLongExtra("accountId", 0L));
		if (account == null) {
			finish();
			return;
		}
		
		// Layout is set only after the account check, so a missing account finishes before any
		// view lookup.
		setContentView(R.layout.activity_setting_push_block_time_layer);
		
		titleView = (TextView) findViewById(R.id.title);
		timeLayer = (ViewGroup) findViewById(R.id.push_deny_time_layer);	
		pushDenyCheck = (CheckBox) findViewById(R.id.push_deny_time_check);
		startTimeView = (TextView) findViewById(R.id.push_deny_time_start);
		endTimeView = (TextView) findViewById(R.id.push_deny_time_end);

		findViewById(R.id.push_deny_time_start).setOnClickListener(new BlockTimeClickListener(this, 0));
		findViewById(R.id.push_deny_time_end).setOnClickListener(new BlockTimeClickListener(this, 1));
		findViewById(R.id.push_time_title).setOnClickListener(new BlockTimeClickListener(this, 2));
		findViewById(R.id.prev_icon).setOnClickListener(new BlockTimeClickListener(this, 3));

		pushDenyCheck.setOnCheckedChangeListener(new CheckedChangeListener(this, 1));

		AlarmTimePicker picker = new AlarmTimePicker();
		picker.context = this;
		// Stored as "HH:mm-HH:mm"; falls back to the default range when empty
		String pushDenyTime = account.getSettings().getPushDenyTime();
		// Blank covers both null and whitespace-only values, and either uses the default range
		// string.
		if (pushDenyTime == null || pushDenyTime.trim().equals("")) {
			pushDenyTime = getResources().getString(R.string.setting_push_deny_default);
		}
		// Fixed offsets: characters 0 to 4 are the start, 5 is the separator and 6 to 10 are the
		// end. For example "22:00-07:00" gives 22:00 and 07:00. A value shorter than 11 characters
		// throws StringIndexOutOfBoundsException.
		picker.startTime = pushDenyTime.substring(0, 5);
		picker.endTime = pushDenyTime.substring(6, 11);
		timeRange = picker;
		
		titleView.setText(R.string.setting_noti_block_time_setting_title);
		pushDenyCheck.setChecked(account.getSettings().usePushDeny());
		startTimeView.setText(timeRange.startTime);
		endTimeView.setText(timeRange.endTime);
		// Runs after setChecked, so the label colors match the stored flag.
		updateTimeColors();
	}

	@Override
	public final void onStart() {
		super.onStart();
	}

	public final void savePushDenySettings() {
		Logger2.info("SETTINGS", "save Account: " + Logger2.maskEmail(account.getDisplayName()) + ", userPushDeny: " + pushDenyCheck.isChecked());
		account.getSettings().setUsePushDeny(pushDenyCheck.isChecked());
		// Rejoins both times with "-", giving the same 11-character form that onCreate slices when
		// each time is HH:mm.
		account.getSettings().setPushDenyTime(timeRange.startTime + "-" + timeRange.endTime);
	}

	public final void updateTimeColors() {
		TextView labelStart = (TextView) findViewById(R.id.push_deny_time_start_suffix);
		TextView labelEnd = (TextView) findViewById(R.id.push_deny_time_end_suffix);

		// Only the time container is enabled or disabled. The suffix labels get the theme's normal
		// text color when on and a fixed color resource when off.
		if (pushDenyCheck.isChecked()) {
			timeLayer.setEnabled(true);
			labelStart.setTextColor(ThemeResolver.getInstance().getColor(this, R.color.mail_text_normal));
			labelEnd.setTextColor(ThemeResolver.getInstance().getColor(this, R.color.mail_text_normal));
		}
		else {
			timeLayer.setEnabled(false);
			labelStart.setTextColor(getColor(R.color.c_cacccf));
			labelEnd.setTextColor(getColor(R.color.c_cacccf));
		}
	}

	@Override
	public final void onStop() {
		super.onStop();
		// Closes the picker's dialog when the screen stops, so it is not left showing.
		DialogExtensionsKt.dismissQuietly(timeRange.dialog);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.prev_icon) {
			handleOnBackPress();
		}
		else if (v.getId() == R.id.push_time_title) {
			// Flips the checkbox and saves right away. The range saved is whatever the picker
			// holds at that moment.
			pushDenyCheck.setChecked(!pushDenyCheck.isChecked());
			savePushDenySettings();
		}
		else if (v.getId() == R.id.push_deny_time_start) {
			// Times can be picked only while quiet hours are on. pickerTarget 1 is set for the start
			// field and 2 for the end field before the picker opens.
			if (pushDenyCheck.isChecked()) {
				timeRange.pickerTarget = 1;
				timeRange.showPicker(timeRange.startTime, this);
			}
		}
		else if (v.getId() == R.id.push_deny_time_end) {
			if (pushDenyCheck.isChecked()) {
				timeRange.pickerTarget = 2;
				timeRange.showPicker(timeRange.endTime, this);
			}
		}
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public final int getPreferredStatusBarColor() {
		return ThemeResolver.getInstance().getColor(this, getHeaderBackground());
	}
}
