/*
 * Shows the storage quota for the mail accounts and lets the user delete stored data for the
 * accounts they select. onCreate only reads the intent and starts onForegroundChanged(true). That
 * method runs QuotaCommand, and only its first success sets the layout, binds the views, fills the
 * gauge and builds one checkbox row per account. The action button posts reverseTransition, which
 * gathers the checked account ids, asks for confirmation and runs QuotaDeleteCommand behind a
 * progress popup. After a successful delete, every checkbox is cleared and
 * onForegroundChanged(false) refreshes just the usage figures; a failed quota fetch closes the
 * activity.
 */
package net.daum.android.solmail.activity.setting;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import net.daum.android.solmail.R;
import net.daum.android.solmail.account.AccountManager;
import net.daum.android.solmail.activity.BaseSyncFragmentActivity;
import net.daum.android.solmail.command.QuotaCommand;
import net.daum.android.solmail.command.QuotaDeleteCommand;
import net.daum.android.solmail.command.base.CommandCallback;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.model.Quota;
import net.daum.android.solmail.util.LogUtils;
import net.daum.android.solmail.util.UIUtils;
import net.daum.android.solmail.widget.GaugeView;
import net.daum.android.solmail.widget.MailLayoutInflater;
import net.daum.android.solmail.widget.NewMailDialog;

public class QuotaActivity extends BaseSyncFragmentActivity implements View.OnClickListener{

	/**
	 * Intent extra key for a Serializable Account that onCreate reads.
	 */
	public static final String KEY_ACCOUNT = "account";

	/**
	 * Assigned only after the first successful quota load, which is why onDestroy checks it for
	 * null.
	 */
	Unbinder unbinder;

	@BindView(R.id.title) TextView mTitle;
	@BindView(R.id.action) TextView mAction;
	@BindView(R.id.total) TextView mTotalSize;
	@BindView(R.id.info_text) TextView mInfoText;
	@BindView(R.id.usage) TextView mUsage;
	@BindView(R.id.guage) GaugeView mGauge;
	@BindView(R.id.item_layer) LinearLayout mItemLayer;
	@BindView(R.id.desc_text) TextView mDesc;

	/**
	 * Weak references to each row's checkbox, keyed by account. Filled once during the initial
	 * load, read when deleting, and unchecked after a successful delete.
	 */
	HashMap<Account, WeakReference<AppCompatCheckBox>> checkBoxes = new HashMap<>();
	/**
	 * Filled only in the initial branch, in the same order as the rows added to mItemLayer; a
	 * second initial load would append every account again.
	 */
	ArrayList<Account> accounts = new ArrayList<>();

	private Account account;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		account = (Account) getIntent().getSerializableExtra(KEY_ACCOUNT);

		// No layout is set here: it is inflated only when the quota arrives, so the bound view
		// fields stay null until then.
		onForegroundChanged(true);
	}

	/**
	 * Posting defers the toggle to the view's message queue, so it runs after the current click
	 * has been dispatched.
	 */
	private static void toggleCheckBoxLater(final AppCompatCheckBox box, View view) {
		view.post(() -> toggleCheckBox(box));
	}

	private static void toggleCheckBox(final AppCompatCheckBox box) {
		box.toggle();
	}

	/**
	 * With initial true, the whole screen is built; with false, only the usage text, the total and
	 * the gauge are updated on the existing views.
	 */
	private void onForegroundChanged(boolean initial) {
		new QuotaCommand(getApplicationContext()).setCallback(new CommandCallback<Quota>() {
			@Override
			public void success(final Quota quota) {
				if (initial) {
					accounts.addAll(AccountManager.getInstance().getAccounts());
					setContentView(R.layout.activity_setting_daum_quota);
					// Binding has to follow setContentView, because the views are looked up by id
					// under the window's decor view.
					unbinder = ButterKnife.bind(QuotaActivity.this);
					mTitle.setText(R.string.setting_optimize_data_title);
					mAction.setText(R.string.setting_optimize_data_delete);
					mAction.setVisibility(View.VISIBLE);
					mInfoText.setText(R.string.setting_optimize_data_sub_title);
					mDesc.setText(R.string.setting_optimize_data_desc);

					String usedSpace = quota.getUsedQuota();
					String totalSpace = quota.getTotalQuota();
					mUsage.setText(usedSpace);
					mTotalSize.setText(totalSpace);
					// The gauge scale uses the numeric totals, while its label shows the formatted
					// total string.
					mGauge.setMax(quota.getTotal());
					mGauge.setValue(quota.getUsed(), true);
					mGauge.setMaxLabel(totalSpace);

					for (Account account : accounts) {
						View view = MailLayoutInflater.inflate(QuotaActivity.this, R.layout.quota_item_layout, mItemLayer, false);
						UIUtils.setRippleEfect(QuotaActivity.this, view, false);
						((TextView) view.findViewById(R.id.quota_item_title)).setText(account.getDisplayName());
						final AppCompatCheckBox box = (AppCompatCheckBox) view.findViewById(R.id.quota_item_check);

						// A click anywhere on the row layer toggles that row's checkbox.
						view.findViewById(R.id.quota_item_layer).setOnClickListener(view1 -> toggleCheckBoxLater(box, view1));
						checkBoxes.put(account, new WeakReference<>(box));

						mItemLayer.addView(view);
					}
				} else {
					String usedSpace = quota.getUsedQuota();
					String totalSpace = quota.getTotalQuota();
					// Only the refresh path swaps the premium quota string for its display name;
					// the initial path shows the total string unchanged.
					if (totalSpace.equals(getResources().getString(R.string.setting_data_usage_premium_quota))) {
						totalSpace = getResources().getString(R.string.setting_data_usage_premium_quota_name);
					}
					mUsage.setText(usedSpace);
					mTotalSize.setText(totalSpace);
					mGauge.setMax(quota.getTotal());
					mGauge.setValue(quota.getUsed(), true);
					mGauge.setMaxLabel(totalSpace);
				}
			}

			@Override
			public boolean failure(final Exception ex) {
				// A failed quota fetch ends the activity, whether this is the first load or a
				// refresh.
				finish();

				return false;
			}
		}).execute(this);

	}

	@Override
	public void onRestart() {
		super.onRestart();
	}


	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (unbinder != null) {
			unbinder.unbind();
		}
	}

	@OnClick({R.id.prev_icon, R.id.action})
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action:
			// Posted so the selection check and the dialog run after the click has been handled.
			v.post(() -> reverseTransition());
			break;
		case R.id.prev_icon:
			onBackPressed();
			break;
		}
	}

	private void reverseTransition() {
		// Skips the action while a dialog is already showing, so repeated taps don't stack
		// confirmation dialogs.
		if (dialog == null || !dialog.isShowing()) {
			final ArrayList<Long> accountIds = new ArrayList<>();
			for (Account account : accounts) {
				if (checkBoxes.containsKey(account) && checkBoxes.get(account).get().isChecked()) {
					AppCompatCheckBox checkBox = checkBoxes.get(account).get();
					if (checkBox != null && checkBox.isChecked()) {
						accountIds.add(account.getId());
						LogUtils.d("QuotaActivity", "added:" + account.getDisplayName());
					}
				}
			}

			// With nothing checked, a snackbar is shown instead of the confirmation dialog.
			if (accountIds.size() > 0) {
				dialog = new NewMailDialog.Builder(this)
					.setTitle(R.string.setting_optimize_data_delete_title)
					.setMessage(R.string.setting_optimize_data_delete_message)
					.setSubMessage(R.string.setting_optimize_data_delete_submessage)
					.setDefaultButton()
					.setOnButtonClickListener(new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							// Only the positive button starts the delete; other buttons just close
							// the dialog.
							if (i == DialogInterface.BUTTON_POSITIVE) {
								sendClick("clearStorage");

								// Replaces the dialog reference with the progress popup, which the
								// command's finish callback dismisses.
								dialog = new NewMailDialog.Builder(QuotaActivity.this).createProgressPopup(getString(R.string.setting_optimize_data_delete_progress));
								dialog.show();
								new QuotaDeleteCommand(getApplicationContext()).setParams(accountIds).setCallback(new CommandCallback() {
									@Override
									public void success(Object object) {
										// Clears every checkbox that is still alive, then reloads
										// the quota to show the freed space.
										for (WeakReference<AppCompatCheckBox> reference : checkBoxes.values()) {
											if (reference.get() != null) {
												reference.get().setChecked(false);
											}
										}
										onForegroundChanged(false);
									}

									@Override
									public void finish() {
										dialog.dismiss();
									}
								}).execute(QuotaActivity.this);
							}
						}
					}).create();
				dialog.show();
			} else {
				final String message = getString(R.string.setting_select_account_none);
				snackbar(message, null, null);
			}
		}
	}
}
