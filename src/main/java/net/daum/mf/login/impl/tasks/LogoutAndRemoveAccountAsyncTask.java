/*
 * Deletes a server token and then logs out, removing the local account only when both steps
 * succeed. The token comes from the last-login account, while deleteToken and the local removal
 * use loginId and logout uses logoutId. After a successful logout it removes the simple account,
 * clears the last-login info, applies the returned cookies, purges expired cookies and clears the
 * logged-in flag.
 */
package net.daum.mf.login.impl.tasks;

import android.os.AsyncTask;
import android.webkit.CookieManager;

import net.daum.mf.login.LoginAccount;
import net.daum.mf.login.impl.Logging;
import net.daum.mf.login.impl.LoginAccountManager;
import net.daum.mf.login.impl.core.LoginClient;
import net.daum.mf.login.impl.core.LoginClientListener;
import net.daum.mf.login.impl.core.LoginClientResult;
import net.daum.mf.login.impl.exception.GetAuthTokenException;
import net.daum.mf.login.util.LoginCookieUtils;

public class LogoutAndRemoveAccountAsyncTask extends AsyncTask<String, Void, LoginClientResult> {
    private static final String TAG = "LogoutAndRemoveAccountAsyncTask";

    LoginClient client;
	LoginClientListener listener;

	private String logoutId = null;
	private String loginId = null;

	public LogoutAndRemoveAccountAsyncTask(LoginClient client, LoginClientListener listener,
										   String logoutId, String loginId) {
		this.client = client;
		this.listener = listener;
		this.logoutId = logoutId;
		this.loginId = loginId;
	}

	@Override
	protected LoginClientResult doInBackground(String... params) {
		LoginAccountManager loginAccountManager = LoginAccountManager.getInstance();

		LoginAccount lastLoginAccount = loginAccountManager.getLastLoginAccount();
		String token = "";
		try {
			// A failed token lookup is ignored, leaving the token empty, and the delete request is
			// still sent.
			token = loginAccountManager.getTokenFromAccount(lastLoginAccount);
		} catch (GetAuthTokenException e) {
		}

		try {
			LoginClientResult clientResult = this.client.deleteToken(loginId, token);
			// A failed token deletion stops here; logout is not attempted and no local state
			// changes.
			if (clientResult.getErrorCode() != 0) {
				return clientResult;
			}

			clientResult = this.client.logout(logoutId);
			if (clientResult.getErrorCode() == 0) {
				// The account is looked up by loginId, not logoutId, before removal.
				LoginAccount acc = loginAccountManager.getSimpleAccount(loginId);
				loginAccountManager.removeSimpleAccount(acc);
				loginAccountManager.clearLastLoginInfo();
				LoginCookieUtils.setLoginCookies(clientResult.getLoginCookies());
				CookieManager.getInstance().removeExpiredCookie();
				TaskManager.getInstance().setLoggedIn(false);
			}

			return clientResult;

		}catch (IncompatibleClassChangeError ice) {
			Logging.error(TAG, "IncompatibleClassChangeError", ice);
		} catch (Exception e) {
			Logging.error(TAG, "Exception", e);
		}
		// A thrown error yields null, which onPostExecute ignores, so neither listener callback
		// fires.
		return null;
	}

	@Override
	protected void onPostExecute(LoginClientResult result) {
		if (null != result) {
			if (result.getErrorCode() == 0) {
				listener.onSucceeded(result);
			} else {
				listener.onFailed(result);
			}
		}

		super.onPostExecute(result);
	}
}
