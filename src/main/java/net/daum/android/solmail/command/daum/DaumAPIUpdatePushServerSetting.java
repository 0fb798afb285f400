/*
 * Sends the account's push settings to the server and returns the Boolean result of patchPushEnv.
 * The DaumPushServerSetting is built from the receiveMail string and confirmMail flag that
 * setParams stored.
 */
package net.daum.android.solmail.command.daum;

import android.content.Context;
import android.os.Bundle;

import net.daum.android.solmail.api.CinnamonAPIManager;
import net.daum.android.solmail.command.base.DaumAPICommand;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.model.daum.DaumPushServerSetting;

public class DaumAPIUpdatePushServerSetting extends DaumAPICommand<Boolean> {

	public DaumAPIUpdatePushServerSetting(Context context, Account account) {
		super(context, account);
	}

	public @Override Boolean action(Context context, Bundle params) throws Exception {
		// Keys missing from the Bundle read as null for receiveMail and false for confirmMail.
		return CinnamonAPIManager.getInstance().patchPushEnv(getAccount(), new DaumPushServerSetting(params.getString("receiveMail"), params.getBoolean("confirmMail")));
	}
	public DaumAPIUpdatePushServerSetting setParams(String receiveMail, boolean confirmMail) {
		Bundle params = new Bundle();
		params.putString("receiveMail", receiveMail);
		params.putBoolean("confirmMail", confirmMail);

		setParams(params);
		return this;
	}
}
