/*
 * Base activity that listens to the UISyncManager singleton for as long as it exists, registering
 * in onCreate and unregistering in onDestroy. An auth failure opens a dialog that leads to the
 * login or settings screen for the account's provider, a maintenance error shows a snackbar, and
 * one error code sends the user back to the start screen. On each resume, if the app info enables
 * snapshots, account and setting events are sent to the tracked log. The other sync callbacks are
 * empty here.
 */
package net.daum.android.solmail.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import net.daum.android.solmail.BaseFragmentActivity;
import net.daum.android.solmail.MailApplication;
import net.daum.android.solmail.R;
import net.daum.android.solmail.account.AccountManager;
import net.daum.android.solmail.activity.setting.SettingUtils;
import net.daum.android.solmail.log.TrackedLogManager;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.model.MailServiceProvider;
import net.daum.android.solmail.model.appinfo.AppInfo;
import net.daum.android.solmail.sync.imap.SyncModel;
import net.daum.android.solmail.uiSync.SyncError;
import net.daum.android.solmail.uiSync.manager.UISyncManager;
import net.daum.android.solmail.util.ActivityUtils;
import net.daum.android.solmail.util.LogUtils;
import net.daum.android.solmail.util.PreferenceUtils;
import net.daum.android.solmail.widget.LoadingDialog;
import net.daum.android.solmail.widget.MailSnackbar;
import net.daum.android.solmail.widget.NewMailDialog;

public class BaseSyncFragmentActivity extends BaseFragmentActivity implements UISyncManager.CommonSyncListener {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with the removal in onDestroy; without that pairing the singleton would keep a
		// reference to a destroyed activity.
		UISyncManager.getInstance().addCommonSyncListener(this);
	}

	@Override
    public void onResume() {
		super.onResume();
		AppInfo appInfo = MailApplication.getInstance().getAppInfo();
		if(appInfo != null && appInfo.isEnableSnapshot()) {
			TrackedLogManager.sendAccountInfo(this);
			TrackedLogManager.sendUserSettingEvent(this);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		UISyncManager.getInstance().removeCommonSyncListener(this);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			// Result from the login library; this clears the ignore-password flag that
			// handleAuthErrorChoice sets before opening the Daum login screen.
			case 9029:
				LogUtils.v("BaseSyncFragmentActivity", "[PASSWORD] from loginlib ");
				MailApplication.getInstance().setIgnorePasswordTemporary(false);
				break;
			default:
				break;
		}
	}
	
	private AlertDialog authErrorDialog;
	@Override
	public void onAuthFailed(SyncError.Code errorCode, SyncModel syncModel) {
		// Runs before any branch returns, so a failed sync never leaves the loading indicator up.
		LoadingDialog.hideLoading();

		long accountId = syncModel.getAccountId();
		long reasonCode = syncModel.getAuthFailReasonCode();
		if ( errorCode == SyncError.Code.SYNC_AUTH_ERROR_RESTRICED ) {
			if ( reasonCode == 7 && !TextUtils.isEmpty(syncModel.getAuthFailReasonMessage()) ) {
				MailSnackbar.getInstance().snackbar(this, syncModel.getAuthFailReasonMessage(), null, 1, null);
			}
			return;
		}
		
		if (getActivityState() != ActivityState.RESUMED) {
			return;
		}
		
		// Keeps repeated failures from stacking several dialogs.
		if ( authErrorDialog != null && authErrorDialog.isShowing()) {
			return;
		}

		final Account account = AccountManager.getInstance().getAccount(accountId);
		String title = (account != null) ? account.getDisplayName() : getString(R.string.notice);
		if (account != null && account.getSettings().getAuthFailCount() > 0) {
			// Used only to fill in the sub-message text.
			final int maxFailCount = 2;
			String subMessage = getString(R.string.error_auth_account_sub_format, maxFailCount);
			authErrorDialog = new NewMailDialog.Builder(this)
					.setTitle(title)
					.setLoginButton()
					.setMessage(R.string.error_auth_account_format)
					.setSubMessage(subMessage)
					.setOnButtonClickListener((dialog, which) -> handleAuthErrorChoice(account, dialog, which))
					.create();
			authErrorDialog.show();
		} else if (authErrorDialog != null) {
			authErrorDialog.dismiss();
		}
	}

	/**
	 * The positive button opens re-authentication. Daum accounts go to the Daum login screen with
	 * ignore-password set, Gmail to the Google web auth check, and the others to manual IMAP or
	 * POP3 settings. It then resets the account's errorNotiTime preference to 0, while the
	 * negative button stores the current time under the same key.
	 */
	private void handleAuthErrorChoice(Account account, DialogInterface dialog, int which) {
		if (DialogInterface.BUTTON_POSITIVE == which) {
			if (account != null) {
				if (MailServiceProvider.DAUM == account.getServiceProvider()) {
					MailApplication.getInstance().setIgnorePasswordTemporary(true);
					SettingUtils.goDaumLoginInfo(BaseSyncFragmentActivity.this, account.getIncomingUserid());
				} else if (MailServiceProvider.GMAIL == account.getServiceProvider()) {
					ActivityUtils.goGoogleWebAuthCheck(this, account);
				} else if (account.isIncomingImap()) {
					ActivityUtils.goAccountManualIMAPSetting(this, account, true);
				} else {
					ActivityUtils.goAccountManualPOP3Setting(this, account, true);
				}
			} else {
				ActivityUtils.openSetting(this);
			}

			PreferenceUtils.putSharedPreference(this, "errorNotiTime" + (int) account.getId(), 0L);
		} else if (DialogInterface.BUTTON_NEGATIVE == which) {
			PreferenceUtils.putSharedPreference(this, "errorNotiTime" + (int) account.getId(), System.currentTimeMillis());
		}

	}

	@Override
	public void onHistoryFail(SyncModel syncModel) {
	}
	
	@Override
	public void onFolderUpdated(SyncModel syncModel) {
	}

	@Override
	public void onMessageUpdated() {
	}
	
	@Override
	public void onMaintenanceError(SyncModel syncModel) {
		if (getActivityState() == ActivityState.RESUMED) {
			// The maintenance time comes from the raw bundle under "keyMaintainance" and is
			// appended on its own line below the message.
			String time = syncModel.getRaw().getString("keyMaintainance");
			LogUtils.i("BaseSyncFragmentActivity", "onMaintenanceError time:" + time + " type:" + syncModel.getRaw().getString("keyMaintainance2"));
			String message = getResources().getString(R.string.error_maintenance) + "\n" + time;
			snackbarWarn(message, null, null);
		}
	}
	
	@Override
	public void onEtc(int errorCode) {
		if ( errorCode == 700) { // go back to the start screen
			if (getActivityState() == ActivityState.RESUMED) {
				ActivityUtils.goStart(this);
			} else {
				// When the activity is not in front, it just finishes instead of opening the start
				// screen.
				this.finish();
			}
		}
	}
}
