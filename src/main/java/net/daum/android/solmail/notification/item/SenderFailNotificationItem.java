/*
 * Variant of the authentication-failure notification with the fixed auth-error title, whose tap
 * opens the profile editing screen. That screen receives the account, an input-mode flag and the
 * stored error message as extras.
 */
package net.daum.android.solmail.notification.item;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import net.daum.android.solmail.R;
import net.daum.android.solmail.activity.setting.SettingEditProfileActivity;
import net.daum.android.solmail.model.Account;

public class SenderFailNotificationItem extends AuthFailNotificationItem {
	public SenderFailNotificationItem(Context context, Account account, String errorMessage) {
		super(context, account, errorMessage);
	}

	@Override
	public CharSequence getContentTitle() {
		return context.getResources().getString(R.string.error_auth_account_title);
	}
	
	@Override
	public PendingIntent getContentIntent() {
		Intent intent = new Intent(context, SettingEditProfileActivity.class);
		intent.putExtra("manualAccount", account);
		intent.putExtra("inputMode", true);
		intent.putExtra("errorMessage", errorMessage);
	    // A null account gives request code 0, and otherwise the account id cast to int.
	    return PendingIntent.getActivity(context, (int) (account == null ? 0 : account.getId()), intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_UPDATE_CURRENT);
	}
}
