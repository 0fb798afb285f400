/*
 * Moves Kakao account cookies between HTTP response headers and the shared WebView CookieManager.
 * setKakaoLoginCookies stores only cookies whose domain ends in .kakao.com, and
 * getKakaoLoginCookies reads back the cookie string for accounts.kakao.com. On logout,
 * removeCookieByLogout does nothing when no Kakao cookie is present. It stores the response's
 * cookies when the header list is non-empty, and otherwise expires each remaining cookie through
 * clearLoginCookies. getKakaoLoginCookies and setKakaoLoginCookies are synchronized on the class.
 */
package net.daum.mf.login.impl.kakao;

import android.webkit.CookieManager;

import java.util.List;

import net.daum.mf.common.net.impl.Cookie;
import net.daum.mf.login.impl.Logging;
import net.daum.mf.login.util.CheckUtils;

import org.apache.http.Header;

public class KakaoCookieHandler {

	private static final String TAG = "KakaoCookieHandler";

	private static String loginUrl = "https://accounts.kakao.com";
	private static String cookieDomain = ".kakao.com";

	/**
	 * CookieManager로부터 카카오계정 쿠키 정보를 얻음.
	 * 
	 * @return Cookie value(String value); value can be null or empty(length ==
	 *         0)
	 */
	public static synchronized String getKakaoLoginCookies() {
		String cookieValue = CookieManager.getInstance().getCookie(loginUrl);
		Logging.debug(TAG, "쿠키매니저 카카오쿠키(Cookie.toString() 정보만 나옴) : " + cookieValue, null);
		return cookieValue;
	}

	public static synchronized void setKakaoLoginCookies(List<Header> headers) {
		if (headers != null) {
			Logging.debug(TAG, "쿠키매니저에 세팅할 헤더 : " + String.valueOf(headers), null);
			CookieManager cookieManager = CookieManager.getInstance();
			for (Header h : headers) {
				String value = h.getValue();
				Cookie cookie = Cookie.parseCookie(value);
				if (cookie != null) {
					String targetCookie = cookie.getDomain();
					// A header is skipped when it has no parsable cookie or when the cookie's
					// domain is missing or outside .kakao.com, so a cookie for .daum.net is
					// dropped.
					if (targetCookie != null && targetCookie.length() > 0 && targetCookie.endsWith(".kakao.com")) {
						if (cookie.isSecure()) {
							targetCookie = "https://" + targetCookie;
							Logging.debug(TAG, "set targetCookie is secure " + ": domain =" + targetCookie + ", value=" + value, null);
							cookieManager.setCookie(targetCookie, value);
						} else {
							cookieManager.setCookie(targetCookie, value);
						}
					}
				}
			}
			// Runs after all headers are stored, so cookies that arrived already expired are
			// purged from the store.
			cookieManager.removeExpiredCookie();
		}
	}

	public static void removeCookieByLogout(List<Header> headers) {
		Logging.debug(TAG, "응답헤더에서 받아온 카카오쿠키 : " + (headers == null ? "" : headers), null);
		// When CookieManager holds no Kakao cookie, there is nothing to log out of, and the
		// headers are ignored.
		if (CheckUtils.isEmpty(getKakaoLoginCookies()) == true) {
			return;
		}

		if (CheckUtils.isEmpty(headers)) {
			clearLoginCookies();
		} else {
			setKakaoLoginCookies(headers);
		}
	}

	/**
	 * 카카오 로그인 쿠키 제거.
	 */
	private static void clearLoginCookies() {
		CookieManager cookieManager = CookieManager.getInstance();

		// Session cookies are removed first, so only the persistent cookies that survive this are
		// expired one by one below.
		cookieManager.removeSessionCookie();

		Logging.debug(TAG, "세션쿠키 삭제 후 카카오 쿠키 : " + (CheckUtils.isEmpty(getKakaoLoginCookies()) ? "" : getKakaoLoginCookies()), null);

		String cookie = getKakaoLoginCookies();
		if (CheckUtils.isEmpty(cookie)) {
			return;
		}

		// 쿠키 문자열은 ';' 로 구분된다.
		String splitCookies[] = cookie.split(";");
		/**
		 * Kakao 쿠키 만료
		 */
		String targetCookie = cookieDomain;
		for (int i = 0; i < splitCookies.length; i++) {
			Logging.debug(TAG, "expire kakaoCookie : " + splitCookies[i], null);
			targetCookie = cookieDomain;
			Cookie kakaoCookie = Cookie.parseCookie(splitCookies[i]);
			if (kakaoCookie != null && kakaoCookie.isSecure()) {
				Logging.debug(TAG, "expire targetCookie is secure", null);
				targetCookie = "https://" + targetCookie;
			}

			// Each piece is written back with a 1970 expiry on domain .kakao.com, so the store
			// treats it as expired.
			cookieManager.setCookie(targetCookie, String.format("%s=\"\"; Domain=%s; Expires=Thu, 01-Jan-1970 00:00:10 GMT; Path=/", splitCookies[i], cookieDomain));
		}

		Logging.debug(TAG, "쿠키매니저 카카오쿠키 만료 : " + (CheckUtils.isEmpty(getKakaoLoginCookies()) ? "" : getKakaoLoginCookies()), null);
	}
}
