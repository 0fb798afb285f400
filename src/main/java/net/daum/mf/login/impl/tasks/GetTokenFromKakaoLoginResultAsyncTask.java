/*
 * Turns the JSON result of a Kakao account login page into a successful login. The parsed result
 * must report "200 OK". Its fields are then copied into a LoginClientResult tagged with action 9,
 * and an account of type 3 becomes the last login account without any addAccount call. The stored
 * login cookie string is rebuilt into header objects for the result, and the login timestamps are
 * updated. When a Kakao web login API is present, it is called with the redirect URL to store
 * Kakao cookies. Any exception along the way yields the error result instead.
 */
package net.daum.mf.login.impl.tasks;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.webkit.CookieSyncManager;

import java.util.ArrayList;
import java.util.regex.Pattern;

import net.daum.mf.login.LoginAccount;
import net.daum.mf.login.R;
import net.daum.mf.login.impl.LoginAccountManager;
import net.daum.mf.login.impl.actor.LoginActorResult;
import net.daum.mf.login.impl.core.LoginClient;
import net.daum.mf.login.impl.core.LoginClientListener;
import net.daum.mf.login.impl.core.LoginClientResult;
import net.daum.mf.login.impl.kakao.KakaoCookieHandler;
import net.daum.mf.login.util.CommonUtils;
import net.daum.mf.login.util.LoginCookieUtils;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.ParseException;

public class GetTokenFromKakaoLoginResultAsyncTask extends AsyncTask<String, Void, LoginClientResult> {

	private LoginClientListener listener;
	private LoginClient loginClient;

	public GetTokenFromKakaoLoginResultAsyncTask(LoginClient loginClient, LoginClientListener listener) {
		this.loginClient = loginClient;
		this.listener = listener;
	}

	protected LoginClientResult doInBackground(String... params) {

		try {

			// params[0] is the JSON string. Unless it parses and its result is "200 OK", the task
			// reports a failed result (code 2) to the listener.
			String resultString = params[0];

			LoginActorResult actorResult = LoginActorResult.parseFromJsonString(resultString);
			
			boolean isResultOK = false;
			if ( actorResult != null &&
					"200 OK".equals(actorResult.getResult()) ) {
				isResultOK = true;
			}

			if ( isResultOK == false ) {
				return LoginClientResult.getErrorResult(LoginClientResult.LOGIN_ACTION_KAKAO_LOGINRESULT,
						2, CommonUtils.getResourceString(R.string.login_error_failed_message), null);
			}

			LoginClientResult result = new LoginClientResult();

			// 카카오계정으로 로그인 하였다. 
			result.setLoginAction(9);

			result.setLoginId(actorResult.getLoginid());
			result.setAssociatedDaumId(actorResult.getDaumid());
			// The Kakao email is passed through getStatusCheckedKakaoEmailId together with the web
			// login API value rather than copied as is.
			result.setKakaoEmailId(LoginClientResult.getStatusCheckedKakaoEmailId(
	                actorResult.getKakaoWebLoginAPI(), actorResult.getKakaoEmailId()));
			result.setToken(actorResult.getAuthToken());
			result.setKakaoAccountLinked(actorResult.isKakaoAccountLinked());
			result.setKakaoWebLoginAPI(actorResult.getKakaoWebLoginAPI());
			result.setTermOfLoginValidity(actorResult.getTermOfLoginValidity());
			result.setRedirectUrl(actorResult.getRedirectUrl());

			LoginAccountManager accountManager = LoginAccountManager.getInstance();
			LoginAccount account = new LoginAccount();
			account.setLoginId(result.getLoginId());
			account.setAssociatedDaumId(result.getAssociatedDaumId());
			account.setKakaoEmailId(result.getKakaoEmailId());
			account.setAccountType(3);
			account.setKakaoAccountLinked(result.isKakaoAccountLinked());
			account.setTermOfLoginValidity(result.getTermOfLoginValidity());

			accountManager.setLastLoginAccount(account, result.getToken());

			TaskManager.getInstance().setLoggedIn(true);
			
			// 저장된 로그인 쿠키를 헤더 목록으로 변환한다.
			ArrayList<Header> headers = new ArrayList<Header>();
			String cookie = LoginCookieUtils.getLoginCookies();
			// For example, "A=1; B=2; C" splits on ';' and then on '=' into A:1 and B:2, while "
			// C" has no '=' and is skipped. A value that itself contains '=' keeps only its first
			// part, so "D=x=y" gives D:x.
			for (String eachCookie : Pattern.compile("[;]").split(cookie)) {
				String[] splitCookie = Pattern.compile("[=]").split(eachCookie);
				if ( splitCookie.length > 1 ) {
					headers.add(new CookieHeader(splitCookie[0].trim(),
							splitCookie[1].trim()));

				}
			}
			result.setLoginCookies(headers);
			
			LoginCookieUtils.updateLastLoginTimStamp(headers);
			LoginCookieUtils.updateLastLoginTimestamp();
			
			String kakaoWebLoginApi = result.getKakaoWebLoginAPI();
			if (!TextUtils.isEmpty(kakaoWebLoginApi)) {
				// kakao login cookie 설정을 위해 API 호출.
				KakaoCookieHandler.setKakaoLoginCookies(loginClient.requestKakaoWebLogin(
						kakaoWebLoginApi, result.getRedirectUrl()).getLoginCookies());
			}

			// Runs whether or not the Kakao API was called, flushing any cookies stored above.
			CookieSyncManager.getInstance().sync();
			
			return result;
		} catch (Exception e) {
			// The stack trace is printed, and the error result below is returned.
			e.printStackTrace();
		}
		// Parsing or a cookie step that threw is reported to the listener as a failure (code 2).
		return LoginClientResult.getErrorResult(LoginClientResult.LOGIN_ACTION_KAKAO_LOGINRESULT,
				2, CommonUtils.getResourceString(R.string.login_error_failed_message), null);
	}

	@Override
	protected void onPostExecute(LoginClientResult result) {

		if (result != null) {
			if (result.getErrorCode() == 0) {
				listener.onSucceeded(result);
			} else {
				listener.onFailed(result);

			}
		}
	}

	/**
	 * Minimal Header that holds a cookie name and value as read from the stored cookie string; it
	 * reports no header elements.
	 */
	static final class CookieHeader implements org.apache.http.Header {
		private String name = "";
		private String value = "";

		public CookieHeader(String name, String value) {
			this.name = name;
			this.value = value;
		}

		@Override
		public final String getName() {
			return name;
		}

		@Override
		public final String getValue() {
			return value;
		}

		@Override
		public final HeaderElement[] getElements() throws ParseException {
			return (new HeaderElement[] {});
		}
		
	}
}
