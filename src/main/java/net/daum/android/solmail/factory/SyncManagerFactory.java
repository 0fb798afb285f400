/*
 * Chooses the sync manager from an account's incoming protocol, checking Cinnamon, then IMAP, then
 * POP3, and throwing for a null or unrecognized account. For Gmail IMAP accounts using OAuth2, the
 * access token is refreshed before the manager is built, and a successful refresh also updates the
 * clients already held in the IMAP pool. The shorter overloads build the SyncHandlerParam and pass
 * it to the full method.
 */
package net.daum.android.solmail.factory;

import android.content.Context;
import android.os.Bundle;

import javax.mail.MessagingException;

import net.daum.android.solmail.account.GoogleAccountHelper;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.model.MailServiceProvider;
import net.daum.android.solmail.sync.cinnamon.CinnamonSyncManager;
import net.daum.android.solmail.sync.imap.IMAPSyncManager;
import net.daum.android.solmail.sync.imap.SyncManager;
import net.daum.android.solmail.sync.imap.imapPool.ImapPoolManager;
import net.daum.android.solmail.sync.pop3.POP3SyncManager;
import net.daum.android.solmail.uiSync.SyncHandlerParam;
import net.daum.mail.MailSecurity;

public class SyncManagerFactory {
	/**
	 * Puts syncType under the key "syncType" in a Bundle and wraps it in a SyncHandlerParam whose
	 * other two arguments are null.
	 */
	public static SyncManager create(Context context, Account account, int syncType, boolean forceSync) throws MessagingException {
		Bundle syncHandlerData = new Bundle();
		syncHandlerData.putInt("syncType", syncType);

		SyncHandlerParam param = new SyncHandlerParam(syncHandlerData, null, null);
		return create(context, account, param, forceSync);
	}

	/**
	 * Passes a null handler parameter and forceSync false.
	 */
	public static SyncManager create(Context context, Account account) throws MessagingException {
		return create(context, account, null, false);
	}

	public static SyncManager create(Context context, Account account, SyncHandlerParam syncHandlerParam, boolean forceSync) throws MessagingException {
		if (account == null) throw new IllegalArgumentException("Account is null");

		// The order matters only if an account reports more than one incoming type; the first
		// match wins.
		if (account.isIncomingCinnamon()) {
			return new CinnamonSyncManager(context, account, syncHandlerParam, forceSync);
		} else if (account.isIncomingImap()) {

			// The refresh runs every time such a manager is created; if it fails, the pool is left
			// alone and an IMAP manager is still returned.
			if(account.getServiceProvider() == MailServiceProvider.GMAIL && account.getIncomingSecurity().equals(MailSecurity.OAUTH2.getValue())) {
				//여기서 Access 토큰을 업데이트 한다
				if (GoogleAccountHelper.refreshAccessToken(context, account)) {
					//토큰을 업데이트하면, 기존에 생성되어 pool 에서 관리중인 client 들의 정보를 갱신해 준다
					ImapPoolManager.getInstance().updateClient(account, forceSync);
				}
			}
			return new IMAPSyncManager(context, account, syncHandlerParam, forceSync);

		} else if (account.isIncomingPop3()) {

			// Unlike the other two managers, the POP3 manager is not given forceSync.
			return new POP3SyncManager(context, account, syncHandlerParam);

		} else {
			throw new IllegalArgumentException("Unknown incoming host type");
		}
	}
}
