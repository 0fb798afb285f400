/*
 * Loads the folders that an account's messages may be moved to, for the account id stored through
 * setParams.
 */
package net.daum.android.solmail.command;

import android.content.Context;
import android.os.Bundle;

import java.util.List;

import net.daum.android.solmail.account.AccountManager;
import net.daum.android.solmail.command.base.BackgroundCommand;
import net.daum.android.solmail.db.FolderDAO;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.model.folder.base.SFolder;

public class MoveFolderListCommand extends BackgroundCommand<List<SFolder>> {

	public MoveFolderListCommand(Context context) {
		super(context);
	}

	@Override
	public List<SFolder> action(Context context, Bundle params) throws Exception {
		// params must not be null here; a missing key reads as 0, which fails the check below and
		// returns null.
		long accountId = params.getLong("accountId");

		if (accountId < 1) {
			return null;
		}

		Account account = AccountManager.getInstance().getAccount(accountId);
		// An id with no matching account also yields null rather than an exception.
		if (account == null) {
			return null;
		}

		return FolderDAO.getInstance().getMoveAvailableFolders(context, account);
	}

	@SuppressWarnings("unchecked")
	public MoveFolderListCommand setParams(long accountId) {
		Bundle params = new Bundle();
		params.putLong("accountId", accountId);
		setParams(params);
		return this;
	}
}
