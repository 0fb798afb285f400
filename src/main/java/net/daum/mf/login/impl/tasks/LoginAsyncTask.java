/*
 * Logs in with a stored token for an existing account on a background thread. The account is
 * either supplied directly or looked up by login id. The autoLogin flag controls four things:
 * rejecting a missing account up front, skipping the logout of the current session, blanking the
 * stored token on some failures, and attaching an SSO notice. On success it refreshes the
 * account's Kakao details and token, records it as the last login and sets the logged-in flag.
 * Cookies are installed, and Kakao SSO runs on success. Each token-lookup exception maps to its
 * own error code (10–16); other failures become code 2.
 */
package net.daum.mf.login.impl.tasks;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieSyncManager;

import java.util.List;

import net.daum.mf.login.LoginAccount;
import net.daum.mf.login.R;
import net.daum.mf.login.impl.Logging;
import net.daum.mf.login.impl.LoginAccountManager;
import net.daum.mf.login.impl.core.LoginClient;
import net.daum.mf.login.impl.core.LoginClientListener;
import net.daum.mf.login.impl.core.LoginClientResult;
import net.daum.mf.login.impl.exception.GetAuthTokenByUnknownAccountException;
import net.daum.mf.login.impl.exception.GetAuthTokenException;
import net.daum.mf.login.impl.exception.GetAuthTokenFromAccountManagerDecodingException;
import net.daum.mf.login.impl.exception.GetAuthTokenFromAccountManagerException;
import net.daum.mf.login.impl.exception.GetAuthTokenFromSharedPreferencesDecodingException;
import net.daum.mf.login.impl.exception.GetAuthTokenFromSharedPreferencesException;
import net.daum.mf.login.impl.exception.GetAuthTokenLoginServiceConnectException;
import net.daum.mf.login.impl.kakao.KakaoCookieHandler;
import net.daum.mf.login.impl.notice.LoginNotice;
import net.daum.mf.login.impl.notice.LoginNoticeResourceManager;
import net.daum.mf.login.util.CommonUtils;
import net.daum.mf.login.util.LoginCookieUtils;

import org.apache.http.Header;

public final class LoginAsyncTask extends AsyncTask<String, Void, LoginClientResult> {
	private static final String TAG = LoginAsyncTask.class.getSimpleName();
	private LoginClient client;
	private LoginClientListener listener;
	private String loginId;

	/**
	 * Fixed at construction by the chosen factory method; read throughout doInBackground.
	 */
	private boolean autoLogin = false;
	/**
	 * When non-null, this takes priority over loginId.
	 */
	private LoginAccount account;

	private LoginAsyncTask(LoginClient client, LoginClientListener listener, String loginId,
						   LoginAccount account, boolean autoLogin) {
		this.client = client;
		this.listener = listener;
		this.autoLogin = autoLogin;
		this.loginId = loginId;
		this.account = account;
	}

	/** @deprecated */
	@Deprecated
	public static LoginAsyncTask newLoginAsyncTaskWithloginId(LoginClient client,
															  LoginClientListener listener, String loginId, boolean autoLogin) {
		return new LoginAsyncTask(client, listener, loginId, null, autoLogin);
	}

	/** @deprecated */
	@Deprecated
	public static LoginAsyncTask newLoginAsyncTaskWithLoginAccount(LoginClient client,
																   LoginClientListener listener, LoginAccount account, boolean autoLogin) {
		return new LoginAsyncTask(client, listener, null, account, autoLogin);
	}

	public static LoginAsyncTask userAutoLoginWithAccount(LoginClient client,
																 LoginClientListener listener, LoginAccount account) {

		// Passes autoLogin false, so the task logs out the current session first and does not
		// reject a null account up front.
		return new LoginAsyncTask(client, listener, null , account, false);
	}

	public static LoginAsyncTask userAutoLoginWithloginId(LoginClient client,
																 LoginClientListener listener, String loginId) {

		// Auto-login by id: a missing stored account ends the task early, and the current session
		// is not logged out.
		return new LoginAsyncTask(client, listener, loginId, null, true);
	}

	public static LoginAsyncTask backgroundAutoLoginWithAccount(LoginClient client,
																 LoginClientListener listener, LoginAccount account) {

		// Auto-login with a supplied account: no preliminary logout, and the token is blanked on
		// the listed failure codes.
		return new LoginAsyncTask(client, listener, null , account, true);
	}

	@Override
	protected final LoginClientResult doInBackground(String... params) {
		LoginAccountManager loginAccountManager = LoginAccountManager.getInstance();
		// A supplied account wins; otherwise the account manager is searched by loginId, which may
		// yield null.
		LoginAccount loginAccount = account != null ? account : loginAccountManager.getAccount(loginId);

		if (autoLogin && loginAccount == null) {
			// Returns without any network call, using the incorrect-account message.
			return new LoginClientResult(0, loginId, "", "",
					2, "", CommonUtils.getResourceString(R.string.login_error_incorrect_account_autologin_message));
		}

		if (!this.autoLogin) {
			// A non-auto login clears the current session before the new one is requested.
			LogoutHelper.logout(this.client, loginAccountManager);
		}

		try {
			// Token-lookup failures throw GetAuthTokenException types, caught by the outer
			// handlers. If loginAccount is null on the non-auto path and this lookup succeeds, the
			// getLoginId call below throws NullPointerException, which becomes the code-2 result.
			String token = loginAccountManager.getTokenFromAccount(loginAccount);
			try {
				LoginClientResult clientResult = this.client.login(loginAccount.getLoginId(), token);

				int errorCode = clientResult.getErrorCode();
				if (errorCode == 0) {
					if (account != null && !account.isKakaoAccount()) {
						// 기존 계정이 카카오 계정이 아닌 경우에만 사용한다.
						LoginAccount lastLoginAccount = LoginAccountManager.getInstance().getLastLoginAccount();
						boolean prevKakaoAccount = lastLoginAccount != null && lastLoginAccount.isKakaoAccount();
						clientResult.setPrevKakaoAccount(prevKakaoAccount);
					}

					loginAccount.setKakaoAccountLinked(clientResult.isKakaoAccountLinked());
					loginAccount.setKakaoEmailId(clientResult.getKakaoEmailId());
					loginAccount.setTermOfLoginValidity(clientResult.getTermOfLoginValidity());
					// The new server token is saved to the account store first, then recorded with
					// the account as the last login.
					loginAccountManager.updateToken(loginAccount, clientResult.getToken());
					loginAccountManager.setLastLoginAccount(loginAccount, clientResult.getToken());
					TaskManager.getInstance().setLoggedIn(true);
				} else {
					// Only during auto-login, and only when a non-empty token was sent for an
					// auto-login account, is the stored token replaced with an empty string for
					// these codes.
					if (errorCode == 3 || errorCode == 4 || errorCode == 7 || errorCode == 9 || errorCode == 10) {
						if (autoLogin && !TextUtils.isEmpty(token) && loginAccount.isAutoLogin()) {
							loginAccountManager.updateToken(loginAccount, "");
						}
					}
				}

				List<Header> loginCookies = clientResult.getLoginCookies();

				// Cookies are applied on any error code; the Kakao web-login step only runs on
				// success.
				if (loginCookies != null) {
					LoginCookieUtils.setLoginCookies(loginCookies);
					if (errorCode == 0) {
						String kakaoUrl = clientResult.getKakaoWebLoginAPI();

						if (!TextUtils.isEmpty(kakaoUrl)) {
							Logging.debug(TAG, "kakao SSO requst");

							String redirectUrl = clientResult.getRedirectUrl();
							LoginClientResult result = this.client.requestKakaoWebLogin(kakaoUrl, redirectUrl);

							if (result.getErrorCode() == 0) {
								// Kakao cookies are stored only when the Kakao web-login request
								// itself returned error code 0.
								KakaoCookieHandler.setKakaoLoginCookies(result.getLoginCookies());

								if (autoLogin) {
									// A notice is attached only for auto-login when the redirect
									// URL begins with the fixed campaign prefix.
									if (redirectUrl.startsWith("https://member.daum.net/m/campaign/kaccountsso.daum")) {
										LoginNotice loginNotice = new LoginNotice(LoginNoticeResourceManager.TYPE.SSO, redirectUrl);
										clientResult.setLoginNotice(loginNotice);
									}
								}
							}
						}
					}

					CookieSyncManager.getInstance().sync();
				}

				return clientResult;

			} catch(IncompatibleClassChangeError e) {
				// Both inner handlers log and fall through to the code-2 result at the end of the
				// method.
				Log.e(TAG, "login fail", e);
			} catch(Exception e) {
				Log.e(TAG, "login fail", e);
			}
		} catch(GetAuthTokenFromSharedPreferencesException e) {
			// Token-lookup failures each get their own code: SharedPreferences 11, AccountManager
			// 12, unknown account 13, SharedPreferences decoding 14, AccountManager decoding 15,
			// service connect 16, and any other GetAuthTokenException 10. All use the
			// temporary-error message.
			return LoginClientResult.getErrorResult(0,
					11,
					CommonUtils.getResourceString(R.string.login_error_temporory_message), null);
		} catch(GetAuthTokenFromAccountManagerException e) {
			return LoginClientResult.getErrorResult(0,
					12,
					CommonUtils.getResourceString(R.string.login_error_temporory_message), null);
		} catch(GetAuthTokenByUnknownAccountException e) {
			return LoginClientResult.getErrorResult(0,
					13,
					CommonUtils.getResourceString(R.string.login_error_temporory_message), null);
		} catch(GetAuthTokenFromSharedPreferencesDecodingException e) {
			return LoginClientResult.getErrorResult(0,
					14,
					CommonUtils.getResourceString(R.string.login_error_temporory_message), null);
		} catch(GetAuthTokenFromAccountManagerDecodingException e) {
			return LoginClientResult.getErrorResult(0,
					15,
					CommonUtils.getResourceString(R.string.login_error_temporory_message), null);
		} catch(GetAuthTokenLoginServiceConnectException e) {
			return LoginClientResult.getErrorResult(0,
					16,
					CommonUtils.getResourceString(R.string.login_error_temporory_message), null);
		} catch(GetAuthTokenException e) {
			return LoginClientResult.getErrorResult(0,
					10,
					CommonUtils.getResourceString(R.string.login_error_temporory_message), null);
		}

		// A login request that threw is reported as a failure (code 2).
		return LoginClientResult.getErrorResult(0,
				2,
				CommonUtils.getResourceString(R.string.login_error_failed_message), null);
	}

	@Override
	protected final void onPostExecute(LoginClientResult result) {
		if (null != result) {
			// Code 0 goes to onSucceeded; every other code, including the early auto-login
			// rejection, is dispatched by its own error code.
			if (result.getErrorCode() == 0) {
				listener.onSucceeded(result);
			} else {
				listener.onFailed(result);
			}
		}
		super.onPostExecute(result);
	}
}
