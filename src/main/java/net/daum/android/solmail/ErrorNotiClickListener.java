/*
 * Handles the buttons of an account error dialog. The positive button resets the account's auth
 * failure count and opens a screen chosen by provider and protocol, or opens general settings when
 * no account was given. The negative button records the given time in a per-account preference,
 * and the positive button clears that preference to zero.
 */
package net.daum.android.solmail;

import android.app.Dialog;
import android.content.DialogInterface;

import net.daum.android.solmail.adapter.SettingAccountListAdapter;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.model.MailServiceProvider;
import net.daum.android.solmail.util.ActivityUtils;
import net.daum.android.solmail.util.PreferenceUtils;
import net.daum.android.solmail.widget.MailDialog;

final class ErrorNotiClickListener implements MailDialog.OnButtonClickListener {
	final MailActivity mailActivity;
	final Account account;
	/**
	 * Value written to the preference when the negative button is pressed.
	 */
	final long time;
	
	ErrorNotiClickListener(MailActivity _mailActivity, Account _account, long _time) {
		mailActivity = _mailActivity;
		account = _account;
		time = _time;
	}
	
	@Override
	public final void onClick(Dialog dialog, int which) {
		if( DialogInterface.BUTTON_POSITIVE == which ) {  // 설정 
			if( null != account ) {
				account.getSettings().setAuthFailCount(0);
				if( MailServiceProvider.DAUM == account.getServiceProvider() ) {    // 로그인 정보를 바로 띄워준다.
					SettingAccountListAdapter.goDaumLoginInfo(mailActivity,  account.getIncomingUserid());
				} else if( MailServiceProvider.GMAIL == account.getServiceProvider() ) { 
					ActivityUtils.goGoogleWebAuthCheck( mailActivity, account );
				} else {
					// Accounts that are neither Daum nor Gmail go to manual server settings for
					// their incoming protocol.
					if( account.isIncomingImap() )
						ActivityUtils.goAccountManualIMAPSetting( mailActivity, account, true );
					else
						ActivityUtils.goAccountManualPOP3Setting( mailActivity, account, true );
				}
			} else {
				ActivityUtils.openSetting( mailActivity );
			}
			// The key uses the id of mailActivity.account cast to int, not the listener's account
			// field, so id 3 gives "errorNotiTime3".
			PreferenceUtils.putSharedPreference(mailActivity.getApplicationContext(), "errorNotiTime" + (int) mailActivity.account.getId(), 0L);
		} else if( DialogInterface.BUTTON_NEGATIVE == which ) {
			// Any other button value leaves the preference unchanged.
			PreferenceUtils.putSharedPreference(mailActivity.getApplicationContext(), "errorNotiTime" + (int) mailActivity.account.getId(), time);
		}
	}
}
