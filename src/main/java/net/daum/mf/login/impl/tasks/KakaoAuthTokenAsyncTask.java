/*
 * Exchanges a Kakao auth token for a login session on a background thread, then reports the
 * outcome on the UI thread. On success it builds a new account from the server result, stores it
 * with its token as the last login, and sets the shared logged-in flag. Any returned login cookies
 * are installed whatever the error code. Only on success, a second Kakao web-login request fetches
 * Kakao cookies. The listener gets onSucceeded for error code 0 and onFailed otherwise.
 */
package net.daum.mf.login.impl.tasks;

import android.os.AsyncTask;
import android.text.TextUtils;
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

public class KakaoAuthTokenAsyncTask extends AsyncTask<String, Void, LoginClientResult> {
	private LoginClient client;
	private LoginClientListener listener;
	/**
	 * Set only through the constructor; the execute parameters are ignored.
	 */
	private String authToken;

	public KakaoAuthTokenAsyncTask(LoginClient client, LoginClientListener listener, String authToken) {
		this.client = client;
		this.listener = listener;
		this.authToken = authToken;
	}

	@Override
	protected LoginClientResult doInBackground(String... params) {
		try {
			// Error code 0 means success here and in onPostExecute; any other value skips the
			// account bookkeeping below.
			LoginClientResult clientResult = client.requestKakaoAuthToken(authToken);
			int errorCode = clientResult.getErrorCode();
			if (errorCode == 0) {
				LoginAccount loginAccount = new LoginAccount();

				loginAccount.setLoginId(clientResult.getLoginId());
				loginAccount.setAssociatedDaumId(clientResult.getAssociatedDaumId());
				loginAccount.setKakaoEmailId(clientResult.getKakaoEmailId());
				// Every account created by this task gets account type 3.
				loginAccount.setAccountType(3);
				loginAccount.setKakaoAccountLinked(clientResult.isKakaoAccountLinked());
				loginAccount.setTermOfLoginValidity(clientResult.getTermOfLoginValidity());
				// The account and the server token are stored together as the last login before
				// the global logged-in flag is raised.
				LoginAccountManager.getInstance().setLastLoginAccount(loginAccount, clientResult.getToken());
				TaskManager.getInstance().setLoggedIn(true);
			}

			// Cookies are installed even when the error code is non-zero, as long as the server
			// sent any.
			List<Header> loginCookies = clientResult.getLoginCookies();
			if (loginCookies != null) {
				LoginCookieUtils.setLoginCookies(loginCookies);
				if (errorCode == 0) {
					// 카카오 SSO
					String kakaoUrl = clientResult.getKakaoWebLoginAPI();
					if (!TextUtils.isEmpty(kakaoUrl)) {
						// The Kakao cookies from this second request are handed to
						// KakaoCookieHandler without checking its error code.
						LoginClientResult kakaoResult = this.client.requestKakaoWebLogin(kakaoUrl, clientResult.getRedirectUrl());
						List<Header> loginCookiesForKakao = kakaoResult.getLoginCookies();
						KakaoCookieHandler.setKakaoLoginCookies(loginCookiesForKakao);
					}
				}
				// The cookie store is synced only when login cookies were present, so a result
				// without cookies leaves it untouched.
				CookieSyncManager.getInstance().sync();
			}
			return clientResult;

		} catch (IncompatibleClassChangeError ice) {
		} catch (Exception e) {
		}
		// A request that threw is reported to the listener as a failure (code 2).
		return LoginClientResult.getErrorResult(LoginClientResult.LOGIN_ACTION_KAKAO_AUTHTOKEN,
				2, CommonUtils.getResourceString(R.string.login_error_failed_message), null);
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
	}
}
