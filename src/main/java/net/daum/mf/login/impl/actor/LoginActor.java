/*
 * Base class for the login actors. It holds the server URLs, request parameter names, server
 * status strings and JSON response keys that the subclasses share, plus one WebClient slot and two
 * timeout values. Each subclass request method creates a fresh WebClient and stores it in
 * webClient, so cancel() reaches whichever request that actor started last. Subclasses call
 * setKeepAliveIfNeeded with false before the first post and with true before the single retry.
 */
package net.daum.mf.login.impl.actor;

import android.os.Build;

import net.daum.mf.login.common.net.WebClient;

/**
 * Each subclass returns one fixed action-type number and passes it into every LoginClientResult it
 * builds, including error results.
 */
public abstract class LoginActor {

	//서버 타겟 Url
	protected static final String BASE_URL_PRODUCTION = "https://logins.daum.net";
	protected static final String BASE_MEMBER_URL_PRODUCTION = "https://member.daum.net";

	//http header 중의 cookies key-value
	protected static final String HTTP_HEADER_NAME_COOKIES = "Set-Cookie";

	//Daum Account
	public static final String LOGIN_PARAM_LOGIN_ID = "id";
	public static final String LOGIN_PARAM_PASSWORD = "pw";
	public static final String LOGIN_PARAM_AUTH_TOKEN = "authtoken";
	public static final String LOGIN_PARAM_ACCESS_TOKEN = "access_token";
	public static final String LOGIN_PARAM_SERVICE_NAME = "service";
	public static final String LOGIN_PARAM_KAKAOWEB_CONTINUE = "continue";
	public static final String LOGIN_PARAM_KAKAOWEB_COOKIE = "daumcookie";
	public static final String LOGIN_PARAM_SIMPLE_LOGIN = "simplelogin";
	public static final String LOGIN_PARAM_PLATFORM = "platform";
	public static final String LOGIN_PARAM_VERSION = "version";
	public static final String LOGIN_PARAM_URL = "url";

    //login status
    public static final String LOGIN_STATUS_LOGGED_IN = "201 Logged In";
    /**
     * The actors test these values with String.contains against the server's result text, so they
     * act as substrings. For example, a result of "405 ..." matches LOGIN_STATUS_PWD_MISMATCH,
     * while "201 Logged In" does not match LOGIN_STATUS_SUCCESS.
     */
    public static final String LOGIN_STATUS_LOGGED_OUT = "202 Not Logged In";
    public static final String LOGIN_STATUS_BAD_REQUEST = "400";
    public static final String LOGIN_STATUS_PWD_MISMATCH = "405";
    public static final String LOGIN_STATUS_SERVER_NOT_FOUND = "404";
    public static final String LOGIN_STATUS_CAPTCHA = "406";
    public static final String LOGIN_STATUS_NEWLY_BLOCKED = "407";
    public static final String LOGIN_STATUS_TEMPORARILY_BLOCKED = "408";
    public static final String LOGIN_STATUS_CORP_AUTH_REQUIRED = "409";
    public static final String LOGIN_STATUS_LOGIN_RESTRICT = "410";
    public static final String LOGIN_STATUS_DORMANCY = "411";
    public static final String LOGIN_STATUS_ABUSING_IP_BLOCKED = "420";
    public static final String LOGIN_STATUS_SUCCESS = "200 OK";
    public static final String LOGIN_STATUS_GLOBAL_BLACK_IP_BLOCKED = "422";
    public static final String LOGIN_STATUS_INTERNAL_SERVER_ERROR = "500";
    public static final String LOGIN_STATUS_NOT_LINKED_KAKAOACCOUNT = "440";

	//Generic Key value for Http Response
	public static String KEY_STATUS_CODE = "result";

	//Common Login Key value for Http Response, client <-> server
	public static String KEY_AUTH_TOKEN = "authToken";
	public static String KEY_MESSAGE = "message";
	public static String KEY_TITLE = "title";
	public static String KEY_BUTTON = "button";
	public static String KEY_REDIRECT_URL = "redirectUrl";
	public static String KEY_DAUM_ID = "daumid";
	/**
	 * This names the same JSON field as KEY_STATUS_CODE. The actors read the status through this
	 * key.
	 */
	public static String KEY_RESULT_CODE = "result";
	public static String KEY_TERM_OF_LOGIN_VALIDITY = "termOfLoginValidity";

	//daum <-> kakao
	public static String KEY_KAKAO_ACCOUNT_LINKED = "isKakaoAccountLinked";
	public static String KEY_KAKAO_WEB_LOGIN_API = "kakaoWebLoginAPI";
	public static String KEY_KAKAO_EMAIL_ID      = "kakaoEmailId";

	//Charset definition
	public static String DEFAULT_ENCODING = "utf-8";

	/**
	 * This is null until a subclass request method runs, and each such call replaces it. cancel()
	 * therefore only reaches the most recently created client.
	 */
	protected WebClient webClient = null;

	/**
	 * Both timeouts are written only by setNetworkTimeout and read back through the getters. They
	 * stay zero until that method is called.
	 */
	private int socketTimeout;
	private int connectionTimeout;

	public LoginActor(){
	}

	/**
	 * @return 이 actor의 로그인 액션 타입
	 */
	public abstract int getLoginActionType();
	
	public void cancel(){
		// The null check lets cancel() be called before any request has been made, in which case
		// it does nothing.
		if(webClient != null){
			webClient.cancel();
		}
	}
	
	public void setNetworkTimeout(int connectionTimeout, int socketTimeout) {
		this.connectionTimeout = connectionTimeout;
		this.socketTimeout = socketTimeout;
	}
	
	public int getConnectionTimeout(){
		return this.connectionTimeout;
	}
	
	public int getSocketTimeout(){
		return this.socketTimeout;
	}
	
	public void setKeepAliveIfNeeded(WebClient webClient, boolean isForce){
		// The model comparison ignores case. On a match the method returns without touching the
		// client, so the forced keep-alive on the retry is skipped as well and the client keeps
		// its current setting.
		if(Build.MODEL.equalsIgnoreCase("IM-A830S")){ //이 기종에서는 keep-alive를 설정하지 않는다
			return;
		}
		webClient.setKeepAlive(isForce);
	}
}
