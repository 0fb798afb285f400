/*
 * Base for commands that must run against a single Daum account. The constructor sets the account.
 * execute and undo reject combined or non-Daum accounts with a RuntimeException before any work
 * starts. On the worker thread, preProcessJob requests login cookies through DaumLogin when none
 * are stored locally for the account's incoming user id.
 */
package net.daum.android.solmail.command.base;

import android.content.Context;
import android.support.v4.app.LoaderManager;

import java.util.List;

import javax.mail.MessagingException;

import net.daum.android.solmail.account.AccountManager;
import net.daum.android.solmail.command.auth.DaumLogin;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.util.LogUtils;
import net.daum.mf.login.MobileLoginLibrary;

public abstract class DaumAPICommand<T> extends BackgroundCommand<T> {
	protected String TAG = "DaumAPICommand";

    public DaumAPICommand(Context context, long accId) {
        super(context);
        // The account is looked up by id once, at construction.
        setAccount(AccountManager.getInstance().getAccount(accId));
	}

    public DaumAPICommand(Context context, net.daum.android.solmail.model.Account account) {
        super(context);
        setAccount(account);
    }

    @Override
    protected void preProcessJob() throws MessagingException {
        super.preProcessJob();
        Account account = this.account;
        if (!account.isCombined() && account.isDaum()) {
            LogUtils.v(TAG, "[background command] need logn");
            List<String> cookies = getLoginCookies(account);
            // Only a null list triggers a login; an empty list counts as having cookies.
            if (cookies == null) {
                DaumLogin.getCookie(account);
            }
        }
    }

    @Override
    protected final void execute(LoaderManager lm) {
        Account account = this.account;
        if (account.isCombined() || !account.isDaum()) {
            throw new RuntimeException(
                    "DaumAPICommand have to be used through the DaumAccount.");
        }
        super.execute(lm);
    };

    @Override
    protected void undo(LoaderManager lm, CommandCallback<T> c) {
        Account account = this.account;
        if (account.isCombined() || !account.isDaum()) {
            throw new RuntimeException(
                    "DaumAPICommand have to be used through the DaumAccount.");
        }
        super.undo(lm, c);
    };

    protected List<String> getLoginCookies(net.daum.android.solmail.model.Account account) {
        // Reads the cookies the login library stores locally for the account's incoming user id.
        return MobileLoginLibrary.getInstance().getLocalCookieList(
                account.getIncomingUserid());
    }

	private net.daum.android.solmail.model.Account account;

    protected net.daum.android.solmail.model.Account getAccount() {
		return account;
	}

    protected void setAccount(net.daum.android.solmail.model.Account account) {
		this.account = account;
	}
}
