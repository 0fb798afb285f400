/*
 * Static helpers that a WebViewClient calls to intercept sign-in, sign-out, account-link and
 * custom-scheme URLs and pass them to the native login library instead of loading them. Each
 * shouldOverrideUrlLoading or handleLoginUrl overload classifies the URL with the isXxxUrl
 * predicates in a fixed order and reads a redirect target from its "url" query parameter. It then
 * starts simple login, auto login with a simple-login fallback, logout, or an account-link screen.
 * Results go either to a passed listener or through LoginListenerManager, and a true return tells
 * the caller the URL was consumed. Separately, isSimpleLoginAvailable checks that a fixed
 * companion package is installed, recent and enabled, and that it and this app carry the same
 * certificate from knownSignatures.
 */
package net.daum.mf.login.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import net.daum.mf.ex.login.AutoLoginListener;
import net.daum.mf.ex.login.LoginExListener;
import net.daum.mf.login.LoginAccount;
import net.daum.mf.login.LoginKakaoAccountLinkListener;
import net.daum.mf.login.LoginKakaoAccountLinkStatus;
import net.daum.mf.login.LoginListener;
import net.daum.mf.login.LoginStatus;
import net.daum.mf.login.MobileLoginLibrary;
import net.daum.mf.login.SimpleLoginListener;
import net.daum.mf.login.impl.LoginAccountManager;
import net.daum.mf.login.impl.LoginApi;
import net.daum.mf.login.impl.LoginApiInternal;
import net.daum.mf.login.impl.LoginListenerManager;
import net.daum.mf.login.impl.LoginUiHelper;
import net.daum.mf.login.impl.tasks.TaskManager;

/**
 * 로그인 유틸.
 */
@TargetApi(8)
public class LoginUtil {

	/**
	 * Keeps the null-signature assertion in isSimpleLoginAvailable switched off, so a null result
	 * there falls through to result code 9 instead of throwing.
	 */
	private static final boolean assertionsOff = true;
	/**
	 * Shared zero-length result of findMatchingSignature, meaning one certificate was read but
	 * matched no whitelist entry or failed to parse or validate; isSimpleLoginAvailable treats it
	 * like null.
	 */
	private static final byte[] emptyBytes = new byte[0];

	// 원터치로그인을 허용하는 서명 인증서 목록
	private static final byte[][] knownSignatures = {
		Base64.decode("MIICiTCCAfKgAwIBAgIES5n/gDANBgkqhkiG9w0BAQUFADCBhzELMAkGA1UEBhMCODIxJDAiBgNVBAgTGzcxNCBIYW5uYW0tZG9uZyBZb3VuZ3Nhbi1ndTEOMAwGA1UEBxMFU2VvdWwxGDAWBgNVBAoTD01vYmlsZSBTdHJhdGVneTESMBAGA1UECxMJTW9iaWxlIFNVMRQwEgYDVQQDEwtKYWV3b29rIEtpbTAgFw0xMDAzMTIwODQ2NTZaGA8zMDA5MDcxMzA4NDY1NlowgYcxCzAJBgNVBAYTAjgyMSQwIgYDVQQIExs3MTQgSGFubmFtLWRvbmcgWW91bmdzYW4tZ3UxDjAMBgNVBAcTBVNlb3VsMRgwFgYDVQQKEw9Nb2JpbGUgU3RyYXRlZ3kxEjAQBgNVBAsTCU1vYmlsZSBTVTEUMBIGA1UEAxMLSmFld29vayBLaW0wgZ8wDQYJKoZIhvcNAQEBBQADgY0AMIGJAoGBAMGzA0geR2Zm5P6f7xzK2peq6ToRoDy8M9/Dx81eG6nWQjbwHhclVJ04JWLleAw8uR/u1uDHwnjizXzjW/DP6ORT+25OCnO/jb404Cvw0FWPdKPUI1+S0n9IErzzX5IA2mgECcszTzvO6SJTE0YFcS/ZctiNBAMjkG5jc0+ccWAZAgMBAAEwDQYJKoZIhvcNAQEFBQADgYEAHmK4KU90591lP9g8e7HWTJhIkFIv1LxuJR6+qlgvB2EmM9RXRCld1fZ3AuRRgBfX2MYi9gHRxOlU9p/yVAk5+A3zCLVj9aqzKb6uHihxMkOL6PwMaLjA5VfF1Bbne0x3ajZj0vKG07qLHjNNnNp4+qjVSbC2dBjOQ8M+/3vDo4U=", 0),
		Base64.decode("MIIB5TCCAU6gAwIBAgIETroN1zANBgkqhkiG9w0BAQUFADA3MQswCQYDVQQGEwJVUzEQMA4GA1UEChMHQW5kcm9pZDEWMBQGA1UEAxMNQW5kcm9pZCBEZWJ1ZzAeFw0xMTExMDkwNTIxMjdaFw00MTExMDEwNTIxMjdaMDcxCzAJBgNVBAYTAlVTMRAwDgYDVQQKEwdBbmRyb2lkMRYwFAYDVQQDEw1BbmRyb2lkIERlYnVnMIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCJh4aI2mEGfxuNJ6Oj3jVq5eL+3qv8+THIX3OxT1aWh1XAEJkEtGG1JqPoPe27I8WkWMWpCLuQ0g1u2rE7KrkAzlZQrmcly9AJlS0qGBieCAoaGUeYMa2IP2CuoOIQCuR3eB6ed1gJo126826pk+pTyiMI5JM/NyY99TtBPRT/AQIDAQABMA0GCSqGSIb3DQEBBQUAA4GBABI4fnEU/OO7FIBwSbqehPFUMql/6k4dPHoRYxNuIjmsAzHc9ufRc4ZqJfYdBXImqVe3HRD5N9XddUCxkZaF4RXEWUUwTNCvSP7JNaZQ/WZfb/M9S67WpB5bBTfJD4uo38g4CZRQt4GKkGweMfaOhx/PsENLj5RigYY4Bq9kNmLw", 0),
	};

	/**
	 * Every method is static, so instances are not needed; the constructor is protected rather
	 * than private, which still allows subclasses.
	 */
	protected LoginUtil() {
	}

	/**
	 * UI에서 보여줄 ID를 반환한다.
	 * <p>
	 * 아래와 같은 규칙으로 return한다.
	 * <br> 1. 카카오 계정 && 카카오 계정과 연동된 다음 && EmailId가 있을 경우, EmailId 반환
	 * <br> 2. LoginId 반환
	 * 
	 * @param loginAccount 계정정보
	 * @return UI에서 보여줄 ID
	 */
	public static String getLoginIdForUi(LoginAccount loginAccount) {
		// A null account yields an empty string rather than null.
		if (loginAccount == null) {
			return "";
		}

		// TextUtils.isEmpty covers both null and empty, so a linked account without an email still
		// falls back to the login ID.
		if (loginAccount.isKakaoAccount() && loginAccount.isKakaoAccountLinked() && !TextUtils.isEmpty(loginAccount.getKakaoEmailId())) {
			return loginAccount.getKakaoEmailId();
		} else {
			return loginAccount.getLoginId();
		}
	}

	/**
	 * 원터치로그인을 사용할 수 있는 상태인지 확인한다. (다음 앱을 설치되어있는지 확인)
	 * 
	 * @param context 컨텍스트
	 * @return 원터치로그인 사용 가능 상태값
	 */
	public static int isSimpleLoginAvailable(Context context) {
		PackageManager pm = context.getPackageManager();
		int resultCode = 0;
		try {
			PackageInfo pinfo;
			// Throws NameNotFoundException when the companion package is absent, which lands in
			// the catch below as result code 1; GET_SIGNATURES fills pinfo.signatures for
			// findMatchingSignature.
			pinfo = pm.getPackageInfo("net.daum.android.daum", PackageManager.GET_SIGNATURES);
			PackageInfo selfInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			// Both lookups use the same whitelist, so each result is null (not exactly one
			// signature), an empty array (no match or certificate error), or the matching
			// whitelist entry itself.
			byte[] daumPubk = findMatchingSignature(pinfo, knownSignatures);
			byte[] selfPubk = findMatchingSignature(selfInfo, knownSignatures);

			if (!assertionsOff && daumPubk == null) {
				throw new AssertionError();
			}
			// Gives 9 unless the companion has a whitelisted certificate and this app has the same
			// one. Example: companion matches entry 0 and self matches entry 1, Arrays.equals is
			// false, so 9; if both match entry 0, the checks below decide. An empty daumPubk is
			// rejected here even though an empty selfPubk would compare equal to it.
			if (daumPubk == null || daumPubk.length == 0 || Arrays.equals(daumPubk, selfPubk) == false) {
				resultCode = 9;
			} else {
				// A version code below 120 gives 2; at 120 or above, the enabled flag from
				// getApplicationInfo picks 0 or 3.
				if (pinfo.versionCode >= 120) {
					if (pm.getApplicationInfo("net.daum.android.daum", 0).enabled) {
						// 다음 앱이 정상수신 가능한 상태
						resultCode = 0;
					} else {
						// 다음 앱 비활성화 상태
						resultCode = 3;
					}
				} else {
					// 120보다 낮은버전
					resultCode = 2;
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			// 다음 앱을 설치 하지 않았을경우.
			resultCode = 1;
		}

		return resultCode;

	}

	/**
	 * Parses the package's single signing certificate, checks it is within its validity period,
	 * and returns the knownSignatures entry whose bytes equal the raw signature bytes. Returns
	 * null when the package has zero or several signatures, and emptyBytes when nothing matches or
	 * when a certificate or null-pointer exception is caught and logged.
	 */
	private static byte[] findMatchingSignature(PackageInfo packageInfo, byte[][] knownSignatures) {
		byte[] callerSignature = null;
		try {
			CertificateFactory factory = CertificateFactory.getInstance("X509");
			if (packageInfo.signatures.length != 1) {
				return null;
			}

			InputStream input = new ByteArrayInputStream(packageInfo.signatures[0].toByteArray());
			X509Certificate cert = (X509Certificate) factory.generateCertificate(input);
			// Throws CertificateExpiredException or CertificateNotYetValidException against the
			// device clock; either skips the comparison and yields emptyBytes.
			cert.checkValidity();
			byte[] currentSignatrue = packageInfo.signatures[0].toByteArray();
			// The comparison uses the full encoded certificate, so a match needs byte-for-byte
			// identity with a whitelist entry.
			for (byte[] sig : knownSignatures) {
				if (Arrays.equals(sig, currentSignatrue)) {
					callerSignature = sig;
					break;
				}
			}
		} catch (CertificateExpiredException e) {
			Log.e("LoginUtil", "CertificateExpiredException", e);
		} catch (CertificateNotYetValidException e) {
			Log.e("LoginUtil", "CertificateNotYetValidException", e);
		} catch (CertificateException e) {
			Log.e("LoginUtil", "CertificateException", e);
		} catch (NullPointerException e) {
			Log.e("LoginUtil", "NPE", e);
		}
		return callerSignature == null ? emptyBytes : callerSignature;
	}

	/**
	 * @deprecated Use {@link #shouldOverrideUrlLoading(android.app.Activity, android.webkit.WebView, String, net.daum.mf.login.LoginListener)} instead.
	 */
	@Deprecated
	public static boolean handleLoginUrl(final Activity activity, final AutoLoginListener autoLoginListener, final LoginExListener loginExListener,
									 String url, final WebView view) {
		// Handles login and logout URLs only; anything else returns false so the WebView loads it
		// normally. Results are wrapped in the ex LoginStatus type expected by the ex listeners.
		if (LoginUtil.isLoginUrl(url)) {
			// 로그인 URL에서 url 파라미터 값(redirect url)을 추출
			String urlParam = LoginUtil.getUrlParamFromQuery(url);
			// getUrlParamFromQuery may return null or empty; both fall back to a fixed home URL,
			// so every success callback here gets a redirect target.
			if (TextUtils.isEmpty(urlParam)) {
				urlParam = "http://m.daum.net";
			}
			// Copied into a final local so the anonymous listeners below can capture it.
			final String redirectUrl = urlParam;

			LoginAccount account = LoginAccountManager.getInstance().getLastLoginAccount();

			// Runs before either branch, so the auth cookie is gone even if the login later fails.
			LoginCookieUtils.removeAuthCookie();

			// Auto login is tried only when a last account exists and has auto login enabled;
			// otherwise the simple-login screen opens directly.
			if (account == null || !account.isAutoLogin()) {
				MobileLoginLibrary.getInstance().startSimpleLoginActivity(activity, new SimpleLoginListener() {

					@Override
					public void onLoginSuccess(LoginStatus loginStatus) {
						loginStatus.setRedirectUrl(redirectUrl);
						loginExListener.onLoginSuccess(new net.daum.mf.ex.login.LoginStatus(loginStatus));
					}

					@Override
					public void onLoginFail(int errorCode, String message) {
						loginExListener.onLoginFail(errorCode, message);
					}
				});
			} else {
				MobileLoginLibrary.getInstance().startAutoLogin(new SimpleLoginListener() {
					@Override
					public void onLoginSuccess(LoginStatus loginStatus) {
						loginStatus.setRedirectUrl(redirectUrl);
						autoLoginListener.onAutoLoginSuccess(new net.daum.mf.ex.login.LoginStatus(loginStatus));
					}

					@Override
					public void onLoginFail(int statusCode, String errorMsg) {
						// 자동로그인 실패 시 간편로그인 화면을 띄운다.
						LoginApi loginApi = new LoginApi(new SimpleLoginListener() {

							@Override
							public void onLoginSuccess(LoginStatus loginStatus) {
								loginStatus.setRedirectUrl(redirectUrl);
								loginExListener.onLoginSuccess(new net.daum.mf.ex.login.LoginStatus(loginStatus));
							}

							@Override
							public void onLoginFail(int statusCode, String msg) {
								loginExListener.onLoginFail(statusCode, msg);
							}
						});
						// Success on this fallback is reported to loginExListener, not
						// autoLoginListener, so callers can tell a silent auto login from one that
						// needed the login screen.
						loginApi.startSimpleLoginActivity(activity, true);
					}
				});
			}
			// True marks the URL as consumed even though login finishes later through the
			// callbacks.
			return true;
		} else if (LoginUtil.isLogoutUrl(url)) {
			// Logout results are forwarded after wrapping; no redirect URL is set on this path.
			MobileLoginLibrary.getInstance().startLogout(activity, new SimpleLoginListener() {

				@Override
				public void onLogoutSuccess(LoginStatus loginStatus) {
					loginExListener.onLogoutSuccess(new net.daum.mf.ex.login.LoginStatus(loginStatus));
				}

				@Override
				public void onLogoutFail(int statusCode, String errorMsg) {
					loginExListener.onLogoutFail(statusCode, errorMsg);
				}
			});
			return true;
		}
		return false;
	}

	/**
	 * @deprecated Use {@link #shouldOverrideUrlLoading(android.app.Activity, android.webkit.WebView, String, net.daum.mf.login.LoginListener)} instead.
	 */
	@Deprecated
	public static boolean handleLoginUrl(final Activity activity, final net.daum.mf.login.AutoLoginListener autoLoginListener, final LoginListener loginExListener,
					String url, final WebView view) {
		// Same flow as the overload above but with the core listener types, so LoginStatus passes
		// through unwrapped and, on logout, the listener itself is handed to startLogout.
		if (LoginUtil.isLoginUrl(url)) {
			// 로그인 URL에서 url 파라미터 값(redirect url)을 추출
			String urlParam = LoginUtil.getUrlParamFromQuery(url);
			if (TextUtils.isEmpty(urlParam)) {
				urlParam = "http://m.daum.net";
			}
			final String redirectUrl = urlParam;

			LoginAccount account = LoginAccountManager.getInstance().getLastLoginAccount();

			LoginCookieUtils.removeAuthCookie();

			if (account == null || !account.isAutoLogin()) {
				MobileLoginLibrary.getInstance().startSimpleLoginActivity(activity, new SimpleLoginListener() {

					@Override
					public void onLoginSuccess(LoginStatus loginStatus) {
						loginStatus.setRedirectUrl(redirectUrl);
						loginExListener.onLoginSuccess(loginStatus);
					}

					@Override
					public void onLoginFail(int errorCode, String message) {
						loginExListener.onLoginFail(errorCode, message);
					}
				});
			} else {
				MobileLoginLibrary.getInstance().startAutoLogin(new SimpleLoginListener() {
					@Override
					public void onLoginSuccess(LoginStatus loginStatus) {
						loginStatus.setRedirectUrl(redirectUrl);
						autoLoginListener.onAutoLoginSuccess(loginStatus);
					}

					@Override
					public void onLoginFail(int statusCode, String errorMsg) {
						// 자동로그인 실패 시 간편로그인 화면을 띄운다.
						LoginApi loginApi = new LoginApi(new SimpleLoginListener() {

							@Override
							public void onLoginSuccess(LoginStatus loginStatus) {
								loginStatus.setRedirectUrl(redirectUrl);
								loginExListener.onLoginSuccess(loginStatus);
							}

							@Override
							public void onLoginFail(int statusCode, String msg) {
								loginExListener.onLoginFail(statusCode, msg);
							}
						});
						loginApi.startSimpleLoginActivity(activity, true);
					}
				});
			}
			return true;
		} else if (LoginUtil.isLogoutUrl(url)) {
			MobileLoginLibrary.getInstance().startLogout(activity, loginExListener);
			return true;
		}
		return false;
	}

	/**
	 * @deprecated Use {@link #shouldOverrideUrlLoading(android.app.Activity, android.webkit.WebView, String, net.daum.mf.login.LoginListener)} instead.
	 */
	@Deprecated
	public static boolean handleLoginUrl(final Activity activity, final LoginListener loginListener,
									 String url) {
		// Delegates with a null WebView, so the signed-in link branch there cannot reload a page
		// after linking succeeds.
		return shouldOverrideUrlLoading(activity, null, url, loginListener);
	}

	/**
	 * @deprecated Use {@link #shouldOverrideUrlLoading(android.app.Activity, android.webkit.WebView, String)} instead.
	 */
	@Deprecated
	public static boolean handleLoginUrl(final Activity activity, String url) {
		// Delegates with a null WebView; results then travel through LoginListenerManager as in
		// the three-argument overload.
		return shouldOverrideUrlLoading(activity, null, url);
	}

	/**
	 * 인증 URL로부터  redirect url parameter 값을 추출한다.
	 * 
	 * @param url 인증 URL
	 * @return redirect url parameter 값
	 */
	public static String getUrlParamFromQuery(String url) {
		// Uri.parse does not validate its input, so problems only surface when the query is read.
		Uri uri = Uri.parse(url);
		String value = "";

		try {
			// getQueryParameter returns null when the parameter is absent and throws
			// UnsupportedOperationException for non-hierarchical URIs; the initial empty value
			// survives only when an exception is caught, so callers must accept null, empty or the
			// decoded value.
			value = uri.getQueryParameter("url");
		} catch (UnsupportedOperationException e) {
			Log.e("LoginUtil", "UnsupportedOperationException", e);
		} catch (Exception e) {
			Log.e("LoginUtil", "Exception", e);
		}

		return value;
	}

	/**
	 * 로그인 URL 인지 판별한다.
	 * <p>
	 * logins.daum.net/accounts/loginform.do 로 시작할 경우 로그인 URL로 판단.
	 * 
	 * @param url 판별하려는 대상 URL
	 */
	public static boolean isLoginUrl(String url) {
		// Only the https scheme counts here, unlike isLogoutUrl, which also accepts http; url must
		// not be null.
		if (url.startsWith("https://logins.daum.net/accounts/loginform.do")) {
			return true;
		}

		return false;
	}

	/**
	 * 로그아웃 URL 인지 판별
	 * <p>
	 * logins.daum.net/accounts/logout.do 로 시작하거나, 카카오 계정과 연동된 로그인 상태에서 카카오 로그아웃 URL일 경우 로그아웃 URL로 판단.
	 * 
	 * @param url 판별하려는 대상 URL
	 */
	public static boolean isLogoutUrl(String url) {
		// Both schemes are matched by prefix; anything else is tested as a linked-account logout.
		if (url.startsWith("https://logins.daum.net/accounts/logout.do") || url.startsWith("http://logins.daum.net/accounts/logout.do")) {
			return true;
		} else {
			return isKakaoLogoutLinked(url);
		}
	}

	/**
	 * Only the part before the first '?' is tested, so a logout path inside a query string does
	 * not count. Returns true only while a user is logged in with a linked account; any exception,
	 * such as a missing status or account, yields false.
	 */
	private static boolean isKakaoLogoutLinked(String url) {
		try {
			String[] split = url.split("\\?");
			String host = split[0];

			if (host.contains("accounts.kakao.com/logout")) {
				LoginStatus loginStatus = MobileLoginLibrary.getInstance().getLoginStatus();

				if (loginStatus.isLoggedIn()) {
					LoginAccount loginAccount = loginStatus.getLoginAccount();

					if (loginAccount.isKakaoAccountLinked()) {
						return true;
					}
				}
			}
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Returns the URL-decoded text after a literal "?continue=" on a logout or xlogout path,
	 * otherwise empty. Example: a logout URL ending in "?continue=a%2Fb" splits into the path and
	 * "a%2Fb", which decodes to "a/b". When continue is not the first query parameter the split
	 * finds nothing, split has length 1, and the result is empty.
	 */
	public static String getKakaoContinueUrl(String url) {
		try {
			String[] split = url.split("\\?" + "continue" + "=");
			String host = split[0];

			if (host.contains("accounts.kakao.com/logout") || host.contains("accounts.kakao.com/xlogout")) {
				if (split.length > 1) {
					String continueUrl = split[1];

					if (!TextUtils.isEmpty(continueUrl)) {
						// A malformed percent escape makes URLDecoder throw; the catch turns that
						// into an empty string.
						String decode = URLDecoder.decode(continueUrl, "UTF-8");
						return decode;
					}
				} else {
					return "";
				}
			}
		} catch (Exception e) {
		}

		return "";
	}

	/**
	 * Matches the account-link form opened for a user who is already signed in;
	 * shouldOverrideUrlLoading checks it before isKakaoAcountLinkUrl.
	 */
	public static boolean isKakaoAcountLinkUrlWithLoggedInUser(String url) {
		if (url.startsWith("https://member.daum.net/m/kakaoaccount/linkform.daum")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Accepts the form path both with and without the /m segment.
	 */
	public static boolean isKakaoAcountLinkUrl(String url) {
		if (url.startsWith("https://member.daum.net/m/kakaoaccount/loginform.do")
						|| url.startsWith("https://member.daum.net/kakaoaccount/loginform.do")) {
			return true;
		}

		return false;
	}

	/**
	 * WebView로 접속한 url이 로그인/로그아웃 완료 후 redirect 되는 url의 domain 인지 판단한다.
	 * <p>
	 * m.daum.net 도메인, www.daum.net 도메인, daum.net 도메인이거나 로그인 URL이면 true를 반환합니다. 제외한 나머지는 false를 반환.
	 * <p>
	 * 들어온 url이 정상적이지 않은 주소일 경우 false를 반환한다.
	 * 
	 * @param url 판별하려는 대상 URL
	 */
	public static boolean isExitUrl(String url) {
		// A null host, from a URI without an authority or from a URISyntaxException in
		// extractHost, gives false before any comparison.
		String host = extractHost(url);

		if (TextUtils.isEmpty(host)) {
			return false;
		}

		// Hosts are compared exactly and case-sensitively, so any other subdomain falls through to
		// the isLoginUrl check.
		if (host.equals("m.daum.net") || host.equals("www.daum.net") || host.equals("daum.net")) {
			// WebView 에서 로그인 성공후 redirection 되는 url 반환 type
			return true;
		} else {
			return isLoginUrl(url);
		}
	}

	/**
	 * Returns null both for unparseable strings and for parsed URIs that have no host component.
	 */
	@Nullable
	private static String extractHost(String url) {
		try {
			URI uri = new URI(url);
			return uri.getHost();
		} catch (URISyntaxException e) {
			return null;
		}
	}

	/**
	 * UrlLoading이 발생하였을 때, url이 로그인/로그아웃 관련 url인지 판별하고, 그에 알맞은 소스코드를 실행한다.
	 * <p>
	 * 호출위치 : WebViewClient의 shouldOverrideUrlLoading 함수 내부
	 * <p>
	 * example :
	 * <p>
	 * <pre>
	 * class MyWebClient extends WebViewClient {
	 * 	public boolean shouldOverrideUrlLoading(WebView view, String url) {
	 * 		if (LoginUtil.shouldOverrideUrlLoading(activity, view, url, loginListener)) {
	 * 			return true;
	 * 		} else {
	 * 			【사용자 본인 소스 코드】
	 * 			return false;
	 * 		}
	 * 	}
	 * }
	 * </pre>
	 * 
	 * @param activity 현재 로그인 사용자가 있는 activity
	 * @param view Webview
	 * @param url UrlLoading 된 url
	 * @param loginListener 로그인/로그아웃 결과를 포함한 결과 리스너
	 */
	public static boolean shouldOverrideUrlLoading(final Activity activity, final WebView view, final String url, final LoginListener loginListener) {
		// Read once up front and captured by every callback below; unlike the deprecated overloads
		// there is no default, so it may be null or empty.
		final String urlParamFromQuery = LoginUtil.getUrlParamFromQuery(url);

		// Checks run in a fixed order (login, logout, linking for a signed-in user, linking, then
		// glue URLs); the first match wins and returns true.
		if (LoginUtil.isLoginUrl(url)) {
			LoginAccount account = LoginAccountManager.getInstance().getLastLoginAccount();

			LoginCookieUtils.removeAuthCookie();

			// Same auto-login choice as in handleLoginUrl, with the same auth-cookie removal
			// beforehand.
			if (account == null || !account.isAutoLogin()) {
				MobileLoginLibrary.getInstance().startSimpleLoginActivity(activity, new SimpleLoginListener() {
					@Override
					public void onLoginSuccess(LoginStatus loginStatus) {
						loginStatus.setRedirectUrl(urlParamFromQuery);
						loginListener.onLoginSuccess(loginStatus);
					}

					@Override
					public void onLoginFail(int errorCode, String message) {
						loginListener.onLoginFail(errorCode, message);
					}
				});
			} else {
				MobileLoginLibrary.getInstance().startAutoLogin(new SimpleLoginListener() {
					@Override
					public void onLoginSuccess(LoginStatus loginStatus) {
						loginStatus.setRedirectUrl(urlParamFromQuery);
						loginListener.onLoginSuccess(loginStatus);
					}

					@Override
					public void onLoginFail(int statusCode, String errorMsg) {
						// Auto-login failure is not forwarded; it opens the simple-login screen
						// with the same listener, so the caller sees one success or failure either
						// way.
						final LoginApi loginApi = new LoginApi(new SimpleLoginListener() {
							@Override
							public void onLoginSuccess(LoginStatus loginStatus) {
								loginStatus.setRedirectUrl(urlParamFromQuery);
								loginListener.onLoginSuccess(loginStatus);
							}

							@Override
							public void onLoginFail(int statusCode, String msg) {
								loginListener.onLoginFail(statusCode, msg);
							}
						});

						loginApi.startSimpleLoginActivity(activity, true);
					}
				});
			}
			return true;
		} else if (LoginUtil.isLogoutUrl(url)) {
			// Extracted before logout starts; on success a non-empty continue URL takes precedence
			// over the "url" query value as the redirect.
			final String kakaoContinueUrl = getKakaoContinueUrl(url);

			MobileLoginLibrary.getInstance().startLogout(activity, new SimpleLoginListener() {
				@Override
				public void onLogoutSuccess(LoginStatus loginStatus) {
					if (!TextUtils.isEmpty(kakaoContinueUrl)) {
						loginStatus.setRedirectUrl(kakaoContinueUrl);
					} else {
						loginStatus.setRedirectUrl(urlParamFromQuery);
					}

					loginListener.onLogoutSuccess(loginStatus);
				}

				@Override
				public void onLogoutFail(int statusCode, String errorMsg) {
					loginListener.onLogoutFail(statusCode, errorMsg);
				}
			});

			return true;
		} else if (isKakaoAcountLinkUrlWithLoggedInUser(url)) {
			// Registered before the link activity starts so the result can reach it; it removes
			// itself on link success or failure, and unlink callbacks do nothing.
			LoginListenerManager.getInstance().addKakaoAccountLinkListener(new LoginKakaoAccountLinkListener() {
				@Override
				public void onKakaoLinkSuccess(LoginKakaoAccountLinkStatus status) {
					LoginListenerManager.getInstance().removeKakaoAccountLinkListener(this);

					// With a WebView, success reloads the current page when no redirect was given
					// and otherwise loads the redirect; a null view skips both.
					if (view != null) {//WebView reload
						if (TextUtils.isEmpty(urlParamFromQuery)) {
							view.reload();
						} else {
							view.loadUrl(urlParamFromQuery);
						}
					}
				}

				@Override
				public void onKakaoLinkFail() {
					LoginListenerManager.getInstance().removeKakaoAccountLinkListener(this);
				}

				@Override
				public void onKakaoUnLinkSuccess(LoginKakaoAccountLinkStatus status) {

				}

				@Override
				public void onKakaoUnLinkFail() {

				}
			});

			// This branch passes loginListener to LoginApiInternal, while the plain link branch
			// below uses the no-argument constructor.
			LoginApiInternal loginApiInternal = new LoginApiInternal(loginListener);
			loginApiInternal.startKakaoAccountLinkStartActivity(activity, urlParamFromQuery);

			return true;
		} else if (isKakaoAcountLinkUrl(url)) {
			LoginApiInternal loginApiInternal = new LoginApiInternal();
			loginApiInternal.startKakaoAccountLinkActivity(activity, urlParamFromQuery);

			return true;
		}

		// Glue URLs are consulted last, only when none of the URL predicates above matched.
		if (handleGlueUrl(url)) {
			return true;
		}

		return false;
	}

	/**
	 * UrlLoading이 발생하였을 때, url이 로그인/로그아웃 관련 url인지 판별하고, 그에 알맞은 소스코드를 실행한다.
	 * <p>
	 * 호출위치 : WebViewClient의 shouldOverrideUrlLoading 함수 내부
	 * <p>
	 * example :
	 * <p>
	 * <pre>
	 * class MyWebClient extends WebViewClient {
	 * 	public boolean shouldOverrideUrlLoading(WebView view, String url) {
	 * 		if (LoginUtil.shouldOverrideUrlLoading(activity, view, url)) {
	 * 			return true;
	 * 		} else {
	 * 			【사용자 본인 소스 코드】
	 * 			return false;
	 * 		}
	 * 	}
	 * }
	 * </pre>
	 * 
	 * @param activity 현재 로그인 사용자가 있는 activity
	 * @param view Webview
	 * @param url UrlLoading 된 url
	 */
	public static boolean shouldOverrideUrlLoading(final Activity activity, final WebView view, final String url) {
		// Unlike the four-argument overload, no caller listener receives results: login is
		// delegated to LoginApiInternal with the redirect URL, and logout results go through
		// LoginListenerManager.
		final String urlParam = LoginUtil.getUrlParamFromQuery(url);

		if (LoginUtil.isLoginUrl(url)) {
			LoginAccount account = LoginAccountManager.getInstance().getLastLoginAccount();

			LoginCookieUtils.removeAuthCookie();

			LoginApiInternal loginApiInternal = new LoginApiInternal();
			if (account == null || !account.isAutoLogin()) {
				loginApiInternal.startSimpleLoginActivityWithRedirectUrl(activity, urlParam);
			} else {
				// account is non-null here because the first condition short-circuits, so its
				// login ID can be read safely.
				loginApiInternal.startAutoLoginWithRedirectUrl(activity, account.getLoginId(), urlParam);
			}

			return true;
		} else if (LoginUtil.isLogoutUrl(url)) {
			final String kakaoContinueUrl = getKakaoContinueUrl(url);

			MobileLoginLibrary.getInstance().startLogout(activity, new SimpleLoginListener() {
				@Override
				public void onLogoutSuccess(LoginStatus loginStatus) {
					if (!TextUtils.isEmpty(kakaoContinueUrl)) {
						loginStatus.setRedirectUrl(kakaoContinueUrl);
					} else {
						loginStatus.setRedirectUrl(urlParam);
					}

					// Delivered through LoginListenerManager rather than to a listener passed by
					// the caller.
					LoginListenerManager.getInstance().deliverLogoutSuccess(loginStatus);
				}

				@Override
				public void onLogoutFail(int statusCode, String errorMsg) {
					LoginListenerManager.getInstance().deliverLogoutFail(statusCode, errorMsg);
				}
			});

			return true;
		} else if (isKakaoAcountLinkUrlWithLoggedInUser(url)) {
			LoginListenerManager.getInstance().addKakaoAccountLinkListener(new LoginKakaoAccountLinkListener() {
				@Override
				public void onKakaoLinkSuccess(LoginKakaoAccountLinkStatus status) {
					LoginListenerManager.getInstance().removeKakaoAccountLinkListener(this);

					if (view != null) {//WebView reload
						if (TextUtils.isEmpty(urlParam)) {
							view.reload();
						} else {
							view.loadUrl(urlParam);
						}
					}
				}

				@Override
				public void onKakaoLinkFail() {
					LoginListenerManager.getInstance().removeKakaoAccountLinkListener(this);
				}

				@Override
				public void onKakaoUnLinkSuccess(LoginKakaoAccountLinkStatus status) {

				}

				@Override
				public void onKakaoUnLinkFail() {

				}
			});

			LoginApiInternal loginApiInternal = new LoginApiInternal();
			loginApiInternal.startKakaoAccountLinkStartActivity(activity, urlParam);

			return true;
		} else if (isKakaoAcountLinkUrl(url)) {
			LoginApiInternal loginApiInternal = new LoginApiInternal();
			loginApiInternal.startKakaoAccountLinkActivity(activity, urlParam);

			return true;
		}

		if (handleGlueUrl(url)) {
			return true;
		}

		return false;
	}

	/**
	 * Matches custom-scheme URLs by prefix, so the action must be the first query parameter; every
	 * other URL returns false.
	 */
	private static boolean handleGlueUrl(String url) {
		LoginAccountManager loginAccountManager = LoginAccountManager.getInstance();

		if (url.startsWith("daumloginglue://login?action=kakaoaccountunlink")) {
			// Unlink handling is delegated entirely to KakaoLoginUtils with the shared account
			// manager.
			KakaoLoginUtils.handleUnlinkGlue(loginAccountManager);
			return true;
		} else if (url.startsWith("daumloginglue://login?action=withdrawmember")) {
			LoginAccount lastLoginAccount = loginAccountManager.getLastLoginAccount();

			// The stored simple-login entry is removed only when a last account exists and is
			// still registered as a simple account.
			if (lastLoginAccount != null && loginAccountManager.hasSimpleAccount(lastLoginAccount.getLoginId())) {
				new LoginUiHelper(null).startRemoveSimpleAccount(lastLoginAccount.getLoginId());
			}

			// Last-login info is cleared whether or not a simple account was removed.
			loginAccountManager.clearLastLoginInfo();

			// The auth cookie is removed before expired cookies are purged and the cookie store is
			// synced.
			LoginCookieUtils.removeAuthCookie();

			//remove expired cookies
			CookieManager.getInstance().removeExpiredCookie();

			// Sync 을 안하면 만료된 쿠키가 삭제된 후에도 남아있는 경우가 생김
			CookieSyncManager.getInstance().sync();

			// Marks TaskManager as logged out once stored account and cookie state are cleared.
			TaskManager.getInstance().setLoggedIn(false);

			return true;
		}

		return false;
	}


}
