/*
 * Chooses which incoming mail triggers notifications for an account: all mail, only selected
 * addresses, or none. onCreate resolves the account from the "accountId" extra and finishes if
 * there is none. It then binds two radio rows, an on/off switch and a back button to listener
 * objects, and creates a FilterController and a FolderFilterModel. Clicks and check changes are
 * turned into a filter mode and passed to the controller. Check changes are dropped while the
 * controller's applying flag is set.
 */
package net.daum.android.mail.legacy.setting.activity;

import app.folder.ActionCallback;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import lazylist.FilterController;

import app.base.BaseAppCompatActivity;

import net.daum.android.mail.R;
import net.daum.android.mail.legacy.model.Account;

import app.settings.ThemeResolver;

import app.mail.util.MailUtils;

import app.setting.ui.FilterCheckListener;
import app.setting.ui.FilterClickListener;
import app.setting.ui.FolderFilterModel;

import app.notify2.MailNotifier;

public class MailNotiFilterSettingActivity extends BaseAppCompatActivity {
	public Account account;

	public FolderFilterModel folderFilterModel;

	public MailNotifier allNotifier;
	public MailNotifier addressNotifier;

	public TextView titleView;
	public View pushAllItem;
	public RadioButton pushAllRadio;
	public ViewGroup allDetailLayer;
	public View middleDivider;
	public View pushAddressItem;
	public RadioButton pushAddressRadio;
	public ViewGroup addressDetailLayer;
	public FilterController filterController;
	public CompoundButton onOffCheck;

	@Override
	public final int getPreferredStatusBarColor() {
		return ThemeResolver.getInstance().getColor(this, getHeaderBackground());
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		account = MailUtils.getAccountManager().getAccountById(getIntent().getLongExtra("accountId", 0L));
		if (account == null) {
			finish();
			return;
		}
		
		setContentView(R.layout.activity_setting_alarm_filter);
		
		titleView = (TextView) findViewById(R.id.title);
		TextView actionTextView = (TextView) findViewById(R.id.action);
		pushAllItem = findViewById(R.id.push_all_radio_item);
		pushAllRadio = (RadioButton) findViewById(R.id.push_all_radio);
		allDetailLayer = (ViewGroup) findViewById(R.id.setting_push_all_detail_layer);
		middleDivider = findViewById(R.id.setting_push_filter_divider_middle);
		pushAddressItem = findViewById(R.id.push_address_radio_item);
		pushAddressRadio = (RadioButton) findViewById(R.id.push_address_radio);
		addressDetailLayer = (ViewGroup) findViewById(R.id.setting_push_address_detail_layer);

		findViewById(R.id.push_all_radio_item).setOnClickListener(new FilterClickListener(this, 0));
		findViewById(R.id.push_address_radio_item).setOnClickListener(new FilterClickListener(this, 1));
		findViewById(R.id.prev_icon).setOnClickListener(new FilterClickListener(this, 2));

		((CompoundButton) findViewById(R.id.push_all_radio)).setOnCheckedChangeListener(new FilterCheckListener(this, 0));
		((CompoundButton) findViewById(R.id.push_address_radio)).setOnCheckedChangeListener(new FilterCheckListener(this, 1));
		((CompoundButton) findViewById(R.id.settingCheck)).setOnCheckedChangeListener(new FilterCheckListener(this, 2));

		titleView.setText(R.string.setting_alarm_filter_title);
		// The on/off row is shown and its key text set in code; its switch is kept in onOffCheck.
		findViewById(R.id.setting_push_filter_onoff).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.setting_push_filter_onoff).findViewById(R.id.settingKey)).setText(R.string.setting_push_on);
		onOffCheck = (CompoundButton) findViewById(R.id.setting_push_filter_onoff).findViewById(R.id.settingCheck);

		filterController = new FilterController(this);
		folderFilterModel = new FolderFilterModel(this, new ActionCallback(this, 2));
	}

	@Override
	public final void onStart() {
		super.onStart();
	}

	@Override
	public final void onStop() {
		super.onStop();
	}

	// Filter modes: 0 = all mail, 1 = selected addresses, 2 = off
	public final void onFilterChecked(CompoundButton checkBox, boolean checked) {
		// While filterController.applying is set, every check change is dropped, so changes made
		// during an apply don't call setFilterMode again.
		if (filterController.applying) {
			return;
		}
		// Radios act only on becoming checked, so the radio being unchecked when the other is
		// picked does nothing. The switch maps on to mode 0 and off to mode 2. Example: turning
		// the switch back on selects all mail, not the address mode.
		if (checkBox.getId() == R.id.push_address_radio) {
			if (checked) {
				filterController.setFilterMode(1);
			}
		}
		else if (checkBox.getId() == R.id.push_all_radio) {
			if (checked) {
				filterController.setFilterMode(0);
			}
		}
		else if (checkBox.getId() == R.id.settingCheck) {
			if (checked) {
				filterController.setFilterMode(0);
			}
			else {
				filterController.setFilterMode(2);
			}
		}
	}

	/**
	 * A row click sets its mode only when that row's radio is not already checked, so tapping the
	 * current choice does nothing.
	 */
	public void onClick(View v) {
		if (v.getId() == R.id.push_all_radio_item) {
			if (!pushAllRadio.isChecked()) {
				filterController.setFilterMode(0);
			}
		}
		else if (v.getId() == R.id.push_address_radio_item) {
			if (!pushAddressRadio.isChecked()) {
				filterController.setFilterMode(1);
			}
		}
		else if (v.getId() == R.id.prev_icon) {
			handleOnBackPress();
		}
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
	}
}
