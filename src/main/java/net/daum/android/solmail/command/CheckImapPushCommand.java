/*
 * Connects to an account's IMAP server to see whether it supports IDLE, turning push on and saving
 * the account when it does; Gmail OAuth2 accounts get their access token refreshed before the
 * connection.
 */
package net.daum.android.solmail.command;

import android.content.Context;
import android.os.Bundle;

import javax.mail.MessagingException;

import net.daum.android.solmail.account.GoogleAccountHelper;
import net.daum.android.solmail.command.base.BackgroundCommand;
import net.daum.android.solmail.db.AccountDAO;
import net.daum.android.solmail.factory.IMAPClientFactory;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.model.MailServiceProvider;
import net.daum.android.solmail.sync.imap.SolIMAPClient;
import net.daum.android.solmail.util.LogUtils;
import net.daum.mail.MailSecurity;

/**
 * Client 가 IDLE 을 지원하는지 체크해서 account 에 저장하고 다시 RETURN.
 */
public class CheckImapPushCommand extends BackgroundCommand<Account> {
    private static final String tag =CheckImapPushCommand.class.getSimpleName();

    public CheckImapPushCommand(Context context) {
        super(context);
    }

	@Override
	public Account action(Context context, Bundle params) throws Exception {
		Account account = (Account)params.getSerializable("account");
		// With no account in the Bundle, the command returns null without connecting.
		if (account == null) {
			return account;
		}
		
		try {
			if (account.getServiceProvider() == MailServiceProvider.GMAIL && account.getIncomingSecurity().equals(MailSecurity.OAUTH2.getValue()))
		        	GoogleAccountHelper.refreshAccessToken(context, account);
		        
			SolIMAPClient imapClient = IMAPClientFactory.create(account, false);
			try {
				// Push is only ever switched on here; an account whose server lacks IDLE keeps its
				// stored setting.
				if (imapClient.hasCapability("IDLE")) {
					account.setPushEnabled(true);
					AccountDAO.getInstance().updateAccount(context, account);
				}
			} finally {
				// The client is released even when the capability check or the database update
				// throws.
				imapClient.release();
			}

		} catch (MessagingException e) {
			// Only MessagingException is caught; it is logged and the account is still returned,
			// while other exceptions leave action.
			LogUtils.makeCrashReport(tag, "Fail to IDLE check", e);
		}

		return account;
	}
	
	public CheckImapPushCommand setParams(Account account) {
		Bundle params = new Bundle();
		params.putSerializable("account", account);
		setParams(params);
		return this;
	}
}
