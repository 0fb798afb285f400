/*
 * Creates the IMAP client for an account: Daum accounts get a DaumIMAPClient and every other
 * account a SolIMAPClient. For Gmail accounts using OAuth2, the client connects right away so that
 * an expired access token shows up as an authentication failure. In that case the client is
 * released, the token is refreshed, and a new, unconnected client is returned. Other connection
 * errors are only logged and the client is returned as it is.
 */
package net.daum.android.solmail.factory;

import android.util.Log;

import javax.mail.AuthenticationFailedException;
import javax.mail.MessagingException;

import net.daum.android.solmail.MailApplication;
import net.daum.android.solmail.account.GoogleAccountHelper;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.model.MailServiceProvider;
import net.daum.android.solmail.sync.imap.SolIMAPClient;
import net.daum.android.solmail.sync.imap.daum.DaumIMAPClient;
import net.daum.android.solmail.util.LogUtils;
import net.daum.mail.MailSecurity;
import net.daum.mf.common.BuildSettings;

public class IMAPClientFactory {
	public static SolIMAPClient create(Account account, boolean forceSync) throws MessagingException {
		if(account.getServiceProvider() == MailServiceProvider.DAUM) {
			return new DaumIMAPClient(account, forceSync);
		}

        SolIMAPClient imapClient = new SolIMAPClient(account, forceSync);
        // Only Gmail OAuth2 accounts are probed here; for all other non-Daum accounts the client
        // is returned without a connection attempt.
        if ( account.getServiceProvider() == MailServiceProvider.GMAIL && account.getIncomingSecurity().equals(MailSecurity.OAUTH2.getValue()) ) {
            try {
                imapClient.connect(BuildSettings.getInstance().isDebug());
            } catch (AuthenticationFailedException e) {
                // The failed client is released before anything else, so its connection is not
                // left open when it is replaced.
                imapClient.release();
                LogUtils.w("IMAPClientFactory", "auth fail, refresh token" + LogUtils.getMaskedEmail(account.getEmail()));
                if ( GoogleAccountHelper.refreshAccessToken(MailApplication.getInstance().getApplicationContext(), account,true)) {
                    // After a successful refresh the new client picks up the account's updated
                    // token and is returned without connecting.
                    imapClient = new SolIMAPClient(account, forceSync);
                } else {
                    LogUtils.e("IMAPClientFactory", "auth fail - " + Log.getStackTraceString(e));
                }
            } catch (Throwable e) {
                // Any other failure during the probe connect is logged, and the same client
                // instance is still returned to the caller.
                LogUtils.w("IMAPClientFactory", "exception" + Log.getStackTraceString(e));
            }
        }
		return imapClient;
	}
}
