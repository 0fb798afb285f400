/*
 * Logs in with a login id and password on a background thread. It first logs out the current
 * session, then requests a token. On success it copies the server's account details onto the
 * account, adds it with the token to the account manager, records it as the last login and sets
 * the logged-in flag. Returned cookies are installed. Unless Kakao SSO is skipped, a successful
 * login also fetches Kakao cookies through a second request.
 */
package net.daum.mf.login.impl.tasks;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieSyncManager;

import java.util.List;

import net.daum.mf.login.LoginAccount;
import net.daum.mf.login.R;
import net.daum.mf.login.impl.LoginAccountManager;
import net.daum.mf.login.impl.core.LoginClient;
import net.daum.mf.login.impl.core.LoginClientListener;
import net.daum.mf.login.impl.core.LoginClientResult;
import net.daum.mf.login.impl.kakao.KakaoCookieHandler;
import net.daum.mf.login.util.CommonUtils;
import net.daum.mf.login.util.LoginCookieUtils;

import org.apache.http.Header;

public class LoginByPwdAsyncTask extends AsyncTask<String, Void, LoginClientResult> {
	LoginClient client;
	LoginClientListener listener;

	private LoginAccount account = null;
	private String password = null;
	private boolean skipKakaoSso = false;

	public LoginByPwdAsyncTask(LoginClient client, LoginAccount account,
							   String password, LoginClientListener listener, boolean skipKakaoSso) {
		this.client = client;
		this.listener = listener;

		// The id is trimmed in place on the caller's account object; a null account or id throws
		// here, on the calling thread.
		String loginId = account.getLoginId().trim();
		account.setLoginId(loginId);

		this.account = account;
		this.password = password;

		this.skipKakaoSso = skipKakaoSso;
	}

	@Override
	protected LoginClientResult doInBackground(String... params) {
		try {
			LogoutHelper.logout(this.client, LoginAccountManager.getInstance());

			LoginClientResult clientResult = this.client.requestToken(account.getLoginId(),
					password, account.getAccountType() == 2);

			int resultCode = clientResult.getErrorCode();
			if (resultCode == 0) {
				// Read before setLastLoginAccount overwrites it, so prevKakaoAccount describes the
				// previously logged-in account.
				LoginAccount lastLoginAccount = LoginAccountManager.getInstance().getLastLoginAccount();
				boolean prevKakaoAccount = lastLoginAccount != null && lastLoginAccount.isKakaoAccount();
				clientResult.setPrevKakaoAccount(prevKakaoAccount);

				account.setAssociatedDaumId(clientResult.getAssociatedDaumId());
				account.setKakaoAccountLinked(clientResult.isKakaoAccountLinked());
				account.setKakaoEmailId(clientResult.getKakaoEmailId());
				account.setTermOfLoginValidity(clientResult.getTermOfLoginValidity());
				String token = clientResult.getToken();

				LoginAccountManager loginAccountManager = LoginAccountManager.getInstance();
				// The account is added to the store with its token and then marked as the last
				// login with the same token.
				loginAccountManager.addAccount(account, token);
				loginAccountManager.setLastLoginAccount(account, token);
				TaskManager.getInstance().setLoggedIn(true);
			}

			List<Header> loginCookies = clientResult.getLoginCookies();
			if (loginCookies != null) {
				LoginCookieUtils.setLoginCookies(loginCookies);
				// skipKakaoSso suppresses only the Kakao web-login request; the regular login
				// cookies are still installed and synced.
				if (!skipKakaoSso && resultCode == 0) {
					String kakaoUrl = clientResult.getKakaoWebLoginAPI();
					if (!TextUtils.isEmpty(kakaoUrl)) {
						LoginClientResult kakaoResult = this.client.requestKakaoWebLogin(kakaoUrl, clientResult.getRedirectUrl());

						List<Header> loginCookiesForKakao = kakaoResult.getLoginCookies();
						KakaoCookieHandler.setKakaoLoginCookies(loginCookiesForKakao);
					}
				}
				CookieSyncManager.getInstance().sync();
			}

			return clientResult;
		} catch (IncompatibleClassChangeError ice) {
		} catch (Exception e) {
			Log.e("LOGIN_LIBRARY_ERROR","idpw login error",e);
		}
		// Any thrown failure becomes a result with login action 2, error code 2 and the generic
		// failure message.
		return LoginClientResult.getErrorResult(2,
				2, CommonUtils.getResourceString(R.string.login_error_failed_message), null);
	}

	@Override
	protected void onPostExecute(LoginClientResult result) {
		// A null result is routed to onFailed rather than dropped.
		if (null != result && result.getErrorCode() == 0) {
			listener.onSucceeded(result);
		} else {
			listener.onFailed(result);
		}
		super.onPostExecute(result);
	}
}
