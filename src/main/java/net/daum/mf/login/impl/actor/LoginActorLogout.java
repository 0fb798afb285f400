/*
 * Sends a logout POST with the caller's cookie and turns the reply into a LoginClientResult.
 * doLogout builds a WebClient with the actor's timeouts and tries twice: first with platform and
 * version parameters and keep-alive off, then with keep-alive on and no parameters. It then
 * restores the process-wide http.keepAlive property. On success, the reply's Set-Cookie headers
 * and a redirect URL taken from the response body by extractRedirectUrl go into the result.
 */
package net.daum.mf.login.impl.actor;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;

import javax.net.ssl.SSLException;

import net.daum.mf.login.MobileLoginLibrary;
import net.daum.mf.login.R;
import net.daum.mf.login.common.net.HttpProtocolUtils;
import net.daum.mf.login.common.net.WebClient;
import net.daum.mf.login.impl.core.LoginClientResult;
import net.daum.mf.login.util.CommonUtils;
import net.daum.mf.login.util.LoginUtil;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 로그아웃 요청을 처리한다.
 */
public class LoginActorLogout extends LoginActor {

	/**
	 * Error codes set here are 5 when both attempts return false, 6 on an SSLException, and 2 when
	 * the status is neither 200 nor 302. message starts as the generic failure text and is
	 * replaced only in the first two cases.
	 */
	public LoginClientResult doLogout(Context context, String service,
			String cookie) {
		boolean errorOccured = false;
		String message = CommonUtils
				.getResourceString(R.string.login_error_failed_message);
		int errorCode = 0;

		// keep-alive 를 끄고 요청한 뒤 원래 값으로 되돌린다.
		String keepAliveTemp = System.getProperty("http.keepAlive");
		System.setProperty("http.keepAlive", "false");

		webClient = new WebClient();
		setKeepAliveIfNeeded(webClient, false);
		webClient.setUserAgent(HttpProtocolUtils.getUserAgent(context, service));

		// A timeout of zero or less leaves the WebClient's own default in place.
		if (getConnectionTimeout() > 0)
			webClient.setConnectionTimeout(getConnectionTimeout());
		if (getSocketTimeout() > 0)
			webClient.setSocketTimeout(getSocketTimeout());

		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("platform", "android"));
		params.add(new BasicNameValuePair("version", MobileLoginLibrary
				.getInstance().getVersion()));

		try {
			if (!webClient.requestPost(
					"https://logins.service.example/accounts/logout.do", params,
					cookie)) {
				// Retry with keep-alive and without parameters.
				setKeepAliveIfNeeded(webClient, true);
				if (!webClient.requestPost(
						"https://logins.service.example/accounts/logout.do",
						null, cookie)) {
					errorOccured = true;
					errorCode = 5;
					message = CommonUtils
							.getResourceString(R.string.login_error_network_message);
				}
			}
		} catch (SSLException e) {
			errorOccured = true;
			errorCode = 6;
			message = CommonUtils
					.getResourceString(R.string.login_error_ssl_message);
		}

		// An earlier empty value is treated like an absent one, so the property is cleared rather
		// than set back to empty.
		if (!TextUtils.isEmpty(keepAliveTemp))
			System.setProperty("http.keepAlive", keepAliveTemp);
		else
			System.clearProperty("http.keepAlive");

		if (errorOccured)
			return LoginClientResult.getErrorResult(
					getLoginActionType(), errorCode, message,
					null);

		if (webClient.getStatusCode() != 200
				&& webClient.getStatusCode() != 302) {
			return LoginClientResult.getErrorResult(
					getLoginActionType(),
					2, message, null);
		}

		LoginClientResult result = new LoginClientResult();
		ArrayList<Header> logoutCookies = new ArrayList<Header>();
		Header[] cookies = webClient
				.getHeaders("Set-Cookie");
		// With no Set-Cookie headers, the result's cookie list stays null rather than empty.
		if (null != cookies && cookies.length > 0) {
			Collections.addAll(logoutCookies, cookies);
			result.setLoginCookies(logoutCookies);
		}
		result.setLoginAction(getLoginActionType());

		// redirect 값은 response body에 있다.
		String redirectUrl = extractRedirectUrl(webClient);
		result.setRedirectUrl(redirectUrl);
		return result;
	}

	/**
	 * response body에 있는 redirect url을 가져온다. 종료 url 이면 null 을 반환한다.
	 */
	private static String extractRedirectUrl(WebClient webClient) {
		// Any failure below ends in null because the catch swallows it. For example, a body
		// without the replace(" marker leaves split1 with one element, so split1[1] throws. For a
		// body containing replace("X"); the first split gives X"); and the second gives X.
		String redirectUrl = null;
		try {
			String responseData = webClient.getContentString(DEFAULT_ENCODING);

			// split with: replace("<url>");
			String[] split1 = responseData.split("replace\\(\"");
			String[] split2 = split1[1].split("\"\\);");
			String targetUrl = split2[0];

			if (!LoginUtil.isExitUrl(targetUrl)) {
				redirectUrl = targetUrl;
			}

		} catch (Exception e) {
		}
		return redirectUrl;
	}

	@Override
	public int getLoginActionType() {
		return LoginClientResult.LOGIN_ACTION_LOGOUT;
	}
}
