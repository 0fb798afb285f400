/*
 * Chooses the side-menu fragment from an account's mail service provider: Daum accounts get the
 * Daum menu, and every other provider, or a null provider, gets the Sol menu.
 */
package net.daum.android.solmail.factory;

import net.daum.android.solmail.account.AccountManager;
import net.daum.android.solmail.fragment.DaumSideMenuFragment;
import net.daum.android.solmail.fragment.SideMenuFragment;
import net.daum.android.solmail.fragment.SolSideMenuFragment;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.model.MailServiceProvider;

public class SideMenuFactory {

	public static SideMenuFragment create(Account account) {

		MailServiceProvider serviceProvider = account.getServiceProvider();

		// Calling equals on the constant means a null provider selects the Sol menu instead of
		// throwing; a null account still throws on the line above.
		if (MailServiceProvider.DAUM.equals(serviceProvider)) {
			return DaumSideMenuFragment.newInstance();
		} else {
			return SolSideMenuFragment.newInstance();
		}
	}

	/**
	 * Uses the account AccountManager currently returns as the active one.
	 */
	public static SideMenuFragment create() {
		Account account = AccountManager.getInstance().getAccount();
		return create(account);
	}
}
