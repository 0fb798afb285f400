/*
 * Sends one GET to a given URL with the stored login cookies and reports the HTTP status. If the
 * first attempt fails, it tries once more with keep-alive on. The process-wide http.keepAlive
 * property is switched off for the call, then restored or cleared.
 */
package net.daum.mf.login.impl.actor;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.io.IOException;
import java.net.HttpURLConnection;

import net.daum.mf.login.common.net.HttpProtocolUtils;
import net.daum.mf.login.common.net.WebClient;
import net.daum.mf.login.util.LoginCookieUtils;

public class SimpleRequester {

	public static final int SUCCESS = HttpURLConnection.HTTP_OK;
	public static final int FAIL = 500;

	/**
	 * Returns the reply's status code, or FAIL when both attempts return false or any exception is
	 * raised inside the try. A real 500 reply cannot be told apart from FAIL.
	 */
	public int request(Context context, String url, String service,
			int connectionTimeout, int socketTimeout) throws IOException {

		boolean errorOccured = false;

		// keep-alive 를 끄고 요청한 뒤 원래 값으로 되돌린다.
		String keepAliveTemp = System.getProperty("http.keepAlive");
		System.setProperty("http.keepAlive", "false");

		WebClient webClient = new WebClient();
		webClient.setUserAgent(HttpProtocolUtils.getUserAgent(context, service));
		setKeepAliveIfNeeded(webClient, false);
		if (connectionTimeout > 0)
			webClient.setConnectionTimeout(connectionTimeout);
		if (socketTimeout > 0)
			webClient.setSocketTimeout(socketTimeout);

		try {
			if (!webClient.requestGetWithCookie(url,
					LoginCookieUtils.getLoginCookies())) {
				// Retry with keep-alive.
				setKeepAliveIfNeeded(webClient, true);
				if (!webClient.requestGetWithCookie(url,
						LoginCookieUtils.getLoginCookies())) {
					errorOccured = true;
				}
			}
		} catch (Exception e) {
			errorOccured = true;
		}

		if (keepAliveTemp != null)
			System.setProperty("http.keepAlive", keepAliveTemp);
		else
			System.clearProperty("http.keepAlive");

		if (errorOccured) {
			return FAIL;
		} else {
			int statusCode = webClient.getStatusCode();
			return statusCode;
		}
	}

	private static void setKeepAliveIfNeeded(WebClient webClient,
			boolean keepAlive) {
		// On one specific device model, the keep-alive setting is left untouched.
		if (Build.MODEL.equalsIgnoreCase("IM-A830S")) {
			return;
		}
		webClient.setKeepAlive(keepAlive);
	}

}
