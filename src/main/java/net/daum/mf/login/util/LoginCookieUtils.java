/*
 * Keeps the app's login state in the shared Android WebView CookieManager. Set-Cookie values are
 * parsed and each one is stored under a URL built from its domain, and the longest of those URLs
 * becomes the login URL that later reads query. A static login timestamp and that login URL are
 * the shared state: the setters update both, the getters read cookies back from the login URL, and
 * isLoggedIn combines the HM_CU check with the timestamp. The cookie setters and getters are
 * synchronized on the class.
 */
package net.daum.mf.login.util;

import android.util.Log;
import android.webkit.CookieManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import net.daum.mf.common.net.impl.Cookie;
import net.daum.mf.login.impl.Logging;
import net.daum.mf.login.impl.LoginSessionExtender;
import net.daum.mf.login.impl.kakao.KakaoCookieHandler;

import org.apache.http.Header;

public class LoginCookieUtils {

	/**
	 * Milliseconds of the last recorded login, where 0 means none; setLoginCookies and
	 * removeAuthCookie can reset it to 0.
	 */
	private static long lastLoginTimestamp;
	/**
	 * URL whose cookies the getters read; it is replaced by the longest stored cookie URL once a
	 * login time is set.
	 */
	private static String loginUrl = "https://logins.daum.net";
	public static final String SESSION_COOKIE_NAME_FOR_LOGIN = "HM_CU";
	public static final String SESSION_COOKIE_NAME_FOR_AUTO = "ALCT";

	protected LoginCookieUtils() {
	}

	public static long getLastLoginTimestamp() {
		return lastLoginTimestamp;
	}

	public static void updateLastLoginTimestamp() {
		lastLoginTimestamp = System.currentTimeMillis();
	}
	
	/**
	 * HttpHeader로 마지막 로그인 시간 업뎃
	 * @param headers
	 * 
	 * @deprecated
	 */
	@Deprecated
	public static synchronized void updateLastLoginTimStamp(ArrayList<Header> headers) {
		if (null == headers) return;
		
		// Joins the headers into a name=value; string so the HM_CU substring check can run on it,
		// e.g. a header Set-Cookie with value HM_CU=a gives "Set-Cookie=HM_CU=a;".
		StringBuilder builder = new StringBuilder();
		Iterator<Header> iterator;
		Header header;
		final String PARAM_MARK = "=";
		final String COOKIE_MARK = ";";
		
		Logging.debug(headers.toString());
		
		iterator = headers.iterator();
		while (iterator.hasNext()) {
			header = iterator.next();
			builder.append(header.getName());
			builder.append(PARAM_MARK);
			builder.append(header.getValue());
			builder.append(COOKIE_MARK);
		}
		
		// 로그인 쿠키가 존재하면,
		if (containsLoginCookie(builder.toString())) {
			updateLastLoginTimestamp();
		}
	}

	/**
	 * 
	 * @param cookies
	 * 
	 * @deprecated
	 */
	@Deprecated
	public static synchronized void setKakaoLoginCookies(List<org.apache.http.Header> cookies) {
		KakaoCookieHandler.setKakaoLoginCookies(cookies);
	}
	
	public static synchronized void setLoginCookies(List<org.apache.http.Header> cookies) {
		if (null == cookies) return;
		
		CookieManager cookieManager = CookieManager.getInstance();
		Set<String> daumDomains = new HashSet<String>();
		String cookieValue;
		String domain;
		Cookie cookie; 

		for (org.apache.http.Header header : cookies) {
			cookieValue = header.getValue();
			cookie = Cookie.parseCookie(cookieValue);
			if (null == cookie) continue;

			domain = cookie.getDomain();
			// Cookies with no domain are skipped, because no URL can be built to store them under.
			if (domain == null || domain.length() <= 0) continue;
			if (domain.startsWith(".")) {
				domain = domain.substring(1);
			}
			if (cookie.isSecure()) {
				domain = "https://" + domain;
			}
			daumDomains.add(domain);
			
			// 만료시간이 없는 세션 로그인 쿠키면 로그인 시각을 기록하고, 아니면 초기화한다.
			if (SESSION_COOKIE_NAME_FOR_LOGIN.equals(cookie.getName())) {
				// An expiry of 0 or less marks a session cookie, which records a login; a
				// persistent HM_CU clears the timestamp instead.
				if (cookie.getExpires() <= 0l) {
					LoginCookieUtils.lastLoginTimestamp = System.currentTimeMillis();
				} else {
					LoginCookieUtils.lastLoginTimestamp = 0l;
				}
			}
			
			cookieManager.setCookie(domain, cookieValue);
		}
		
		// 로그인 시각이 세팅됐다면, 가장 긴 도메인을 로그인 도메인으로 설정한다.
		if (LoginCookieUtils.lastLoginTimestamp > 0 && !daumDomains.isEmpty()) {
			String foundDomain = findLongestDomain(daumDomains);
			LoginCookieUtils.loginUrl = foundDomain;
		}
	}
	
	private static String findLongestDomain(Set<String> daumDomains) {
		String foundDomain = "";
		for (String domain : daumDomains) {
			if (domain.length() > foundDomain.length()) {
				foundDomain = domain;
			}
		}
		return foundDomain;
	}

	/**
	 * 
	 * @param setCookies Set-Cookie(s) 등으로 넘어온 cookie텍스트들
	 * @param timestampInMillis <b>밀리초</b>단위의 timestamp.
	 */
	public static synchronized void setLoginLocalCookies(List<String> setCookies, long timestampInMillis) {
		if (null == setCookies) return;
		
		CookieManager cookieManager = CookieManager.getInstance();
		Set<String> daumDomains = new HashSet<String>();
		Cookie cookie; 
		String domain;

		for (String cookieValue : setCookies) {
			cookie = Cookie.parseCookie(cookieValue);
			if (null == cookie) continue;

			domain = cookie.getDomain();
			if (domain == null || domain.length() <= 0) continue;
			if (domain.startsWith(".")) {
				domain = domain.substring(1);
			}
			if (cookie.isSecure()) {
				domain = "https://" + domain;
			}
			daumDomains.add(domain);
			
			// Every stored cookie sets the timestamp to the caller's value, so passing 0 leaves
			// the login URL unchanged.
			LoginCookieUtils.lastLoginTimestamp = timestampInMillis;
			
			cookieManager.setCookie(domain, cookieValue);
		}

		// 로그인 시각이 세팅됐다면, 가장 긴 도메인을 로그인 도메인으로 설정한다.
		if (LoginCookieUtils.lastLoginTimestamp > 0 && !daumDomains.isEmpty()) {
			String foundDomain = findLongestDomain(daumDomains);
			LoginCookieUtils.loginUrl = foundDomain;
		}
	}
	
	public static boolean isLoggedIn() {
		return hasLoginCookies() && LoginSessionExtender.isValidLoginTime(lastLoginTimestamp);
	}
	
	/**
	 * Any exception from CookieManager is logged and null is returned, which containsLoginCookie
	 * treats as logged out.
	 */
	public static synchronized String getLoginCookies() {
		try {
			String url = loginUrl;
			return CookieManager.getInstance().getCookie(url);
		} catch (Exception e) {
			Log.e("LoginCookieUtils", e.toString());
		}
		return null;
	}
	
	public static synchronized String getLoginCookiesExceptEmptyValue() {
		StringBuilder cookieString = new StringBuilder();
		String cookieValueOfKeyValue[];
		String cookie = CookieManager.getInstance().getCookie(loginUrl);
		// Returns "" rather than null when the login URL has no cookies.
		if (null == cookie) return "";
		String[] cookies = cookie.split(";");
		for(String c : cookies) {
			// Keeps only parts with exactly one value, e.g. "A=1; B=; C=x=y" yields "A=1;",
			// because " B=" splits to one element and "C=x=y" to three.
			cookieValueOfKeyValue = c.split("=");
			if(cookieValueOfKeyValue.length == 2) {
				cookieString.append(c).append("; ");
			}
		}
		return cookieString.toString().trim();
	}
	
	/**
	 * @deprecated
	 */
	@Deprecated
	public static synchronized String getKakaoLoginCookies() {
		return KakaoCookieHandler.getKakaoLoginCookies();
	}

	/**
	 * 로그인 쿠키인지를 판별한다.<br>
	 * 
	 * @param cookieString : 쿠키명=값 형태로 된 쿠키 문자열
	 * @return 로그인 쿠키이면 true, 아니면 false
	 */
	private static boolean containsLoginCookie(String cookieString) {
		if(cookieString == null) {
			return false;
		}

		// A plain substring test, so HM_CU anywhere in the text, even inside a value, counts as a
		// login cookie.
		if (cookieString.contains(SESSION_COOKIE_NAME_FOR_LOGIN)) {
			return true;
		}

		return false;
	}

	/**
	 * 현재 로그인 URL의 WebView 쿠키에 로그인 쿠키가 있는지 확인한다.
	 * @return {@code HM_CU}라는 이름의 쿠키가 포함되어있으면 {@code true}, 그렇지 않다면 false
	 */
	public static boolean hasLoginCookies() {
		return containsLoginCookie(getLoginCookies());
	}

	public static boolean hasAutoLoginCookies() {
		final String cookies = getLoginCookies();
		// hasLoginCookies fetches the cookies a second time before the ALCT check runs on the
		// first copy.
		return hasLoginCookies() && cookies.contains(SESSION_COOKIE_NAME_FOR_AUTO);
	}

	public static void removeAuthCookie() {
		CookieManager cookieManager = CookieManager.getInstance();
		String [] authCookieNames = {SESSION_COOKIE_NAME_FOR_LOGIN, "HTS", "PROF", "TS"};
		// Each name is rewritten with an empty value and an expiry that has already passed, which
		// makes CookieManager drop it.
		String template = "%s=\"\"; Domain=.daum.net; Expires=Thu, 01-Jan-1970 00:00:10 GMT; Path=/";
		for (int i = 0; i < authCookieNames.length; ++i) {
			String cookieValue = String.format(template, authCookieNames[i]);
			cookieManager.setCookie("daum.net", cookieValue);
		}
		// Clearing the timestamp means the next setLoginLocalCookies or session HM_CU cookie is
		// needed before the login URL changes again.
		LoginCookieUtils.lastLoginTimestamp = 0l;
	}

	/**
	 * @deprecated
	 */
	@Deprecated
	public static void removeAllKakaoAuthCookie() {
	}
}
