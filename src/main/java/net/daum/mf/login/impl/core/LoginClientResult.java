/*
 * Carries the outcome of one login action back to the caller. It records which action ran and an
 * error code with optional title, message and buttons. On success it also holds the login id,
 * token, cookies, redirect URL, account-link flags, validity term and notice. Results come from
 * the plain constructors, from a copy constructor that re-labels an earlier result with a new
 * action, or from getErrorResult, which fills only error-related fields. Unset fields keep Java
 * defaults, except termOfLoginValidity, which starts at LoginSessionExtender's default.
 */
package net.daum.mf.login.impl.core;

import java.util.ArrayList;
import java.util.List;

import net.daum.mf.login.impl.LoginSessionExtender;
import net.daum.mf.login.impl.actor.LoginActorResult;
import net.daum.mf.login.impl.notice.LoginNotice;
import net.daum.mf.login.util.CheckUtils;

import org.apache.http.Header;

/**
 * 로그인 요청 및 처리에 이은 결과를 포함하는 클래스
 * <p/>
 */
public class LoginClientResult {

	/**
	 * Action codes stored in loginAction. Actors report theirs through getLoginActionType; logout,
	 * for example, uses LOGIN_ACTION_LOGOUT.
	 */
	public static final int LOGIN_ACTION_LOGIN = 0;
	public static final int LOGIN_ACTION_LOGOUT = 1;
	public static final int LOGIN_ACTION_GET_TOKEN = 2;
	public static final int LOGIN_ACTION_DELETE_TOKEN = 3;
	public static final int LOGIN_ACTION_GET_LINK_TOKEN = 4;
	public static final int LOGIN_ACTION_GET_TOKEN_FROM_COOKIE = 5;
	public static final int LOGIN_ACTION_LOGIN_WITH_LINK_TOKEN = 6;
	public static final int LOGIN_ACTION_KAKAO_AUTHTOKEN = 7;
	public static final int LOGIN_ACTION_KAKAO_WEBLOGIN = 8;
	public static final int LOGIN_ACTION_KAKAO_LOGINRESULT = 9;

	/**
	 * Zero by default, so a result from the no-argument constructor reads as LOGIN_ACTION_LOGIN
	 * until setLoginAction is called.
	 */
	private int loginAction;
	private ArrayList<Header> loginCookies;
	private String loginId;
	private String associatedDaumId;
	private String token;
	/**
	 * Stays zero on the logout actor's success path; its error paths set 2, 5 or 6.
	 */
	private int errorCode;
	private String errorTitle;
	private String errorMessage;
	private List<LoginActorResult.Button> buttons = null;
	private String redirectUrl;
	private String kakaoEmailId;
	private String kakaoWebLoginAPI;

	// 카카오 계정 전용 로그인 설정값
	private boolean kakaoAccountLinked;
	private boolean prevKakaoAccount;

	/**
	 * Initialized per instance at construction, so each result carries the default until a parsed
	 * value replaces it.
	 */
	private long termOfLoginValidity = LoginSessionExtender.getDefaultTermOfLoginValidity();
	
	// 로그인 공지
	private LoginNotice loginNotice;

	public LoginClientResult() {
	}

	public LoginClientResult(int action, String loginId,
			String associatedDaumId, String token, int errorCode,
			String errorTitle, String errorMessage) {
		this.loginAction = action;
		this.loginId = loginId;
		this.associatedDaumId = associatedDaumId;
		this.token = token;
		this.errorCode = errorCode;
		this.errorTitle = errorTitle;
		this.errorMessage = errorMessage;
	}

	/**
	 * Copies only a subset: cookies, notice, kakaoAccountLinked and prevKakaoAccount are not
	 * carried over and keep their defaults.
	 */
	public LoginClientResult(int action, LoginClientResult orig) {
		this.loginAction = action;
		this.loginId = orig.getLoginId();
		this.associatedDaumId = orig.getAssociatedDaumId();
		// Must be assigned before the next line, which reads it. The email id is kept only when
		// this API value is non-empty, the same rule as getStatusCheckedKakaoEmailId.
		this.kakaoWebLoginAPI = orig.getKakaoWebLoginAPI();
		this.kakaoEmailId = CheckUtils.isEmpty(this.kakaoWebLoginAPI) ? ""
				: orig.getKakaoEmailId();
		this.token = orig.getToken();
		this.errorCode = orig.getErrorCode();
		this.errorTitle = orig.getErrorTitle();
		this.errorMessage = orig.getErrorMessage();
		// The button list object is shared with orig, not duplicated.
		this.buttons = orig.getButtons();
		this.redirectUrl = orig.getRedirectUrl();
		this.termOfLoginValidity = orig.getTermOfLoginValidity();
	}

	public LoginClientResult(int action, String loginId, String token,
			int errorCode, String errorMessage) {
		// Leaves associatedDaumId and errorTitle null.
		this(action, loginId, null, token, errorCode, null, errorMessage);
	}

	/**
	 * All other fields keep their defaults, so loginId, token and cookies are null on an error
	 * result.
	 */
	public static LoginClientResult getErrorResult(int action, int errorCode,
			String errorTitle, String errorMessage,
			List<LoginActorResult.Button> buttons, String redirectUrl) {
		LoginClientResult error = new LoginClientResult();
		error.loginAction = action;
		error.errorCode = errorCode;
		error.errorTitle = errorTitle;
		error.errorMessage = errorMessage;
		error.buttons = buttons;
		error.redirectUrl = redirectUrl;

		return error;
	}

	public static LoginClientResult getErrorResult(int action, int errorCode,
			String errorMessage, String redirectUrl) {

		// Title and buttons are null here. Logout passes its message through this overload with a
		// null redirect URL.
		return getErrorResult(action, errorCode, null, errorMessage, null,
				redirectUrl);
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return this.errorCode;
	}

	public void setErrorTitle(String errorTitle) {
		this.errorTitle = errorTitle;
	}

	public String getErrorTitle() {
		return this.errorTitle;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getErrorMessage() {
		return this.errorMessage;
	}

	public void setLoginAction(int action) {
		this.loginAction = action;
	}

	public int getLoginAction() {
		return this.loginAction;
	}

	/**
	 * Stores the given list object itself, so later changes to it show through getLoginCookies.
	 */
	public void setLoginCookies(ArrayList<Header> cookies) {
		this.loginCookies = cookies;
	}

	/**
	 * 응답으로 받은 쿠키를 반환한다.
	 * 
	 * @return 쿠키 목록
	 */
	public List<Header> getLoginCookies() {
		// Null when no cookies were set, for example after a logout reply with no Set-Cookie
		// header.
		return this.loginCookies;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getLoginId() {
		return loginId;
	}

	public String getAssociatedDaumId() {
		return associatedDaumId;
	}

	public List<LoginActorResult.Button> getButtons() {
		return buttons;
	}

	public void setLoginId(String loginId) {
		this.loginId = loginId;
	}

	public void setAssociatedDaumId(String associatedDaumId) {
		this.associatedDaumId = associatedDaumId;
	}

	/**
	 * redirect 주소(웹 페이지 주소 혹은 딥링크 주소)를 가져온다.
	 * 
	 * @return redirect 할 주소
	 */
	public String getRedirectUrl() {
		return redirectUrl;
	}

	public void setRedirectUrl(String redirectUrl) {
		this.redirectUrl = redirectUrl;
	}

	/**
	 * 카카오 계정 이메일 아이디를 반환한다.
	 * 
	 * @return 카카오 계정 이메일 아이디
	 */
	public String getKakaoEmailId() {
		return kakaoEmailId;
	}

	public void setKakaoEmailId(String kakaoEmailId) {
		this.kakaoEmailId = kakaoEmailId;
	}

	/**
	 * kakaoWebLoginAPI 값이 있는 경우에만 kakaoEmailId 값을 리턴한다. 없으면 빈 문자열을 리턴한다.
	 */
	public static String getStatusCheckedKakaoEmailId(
			String kakaoWebLoginAPI, String kakaoEmailId) {

		// For example, an empty API value with email "id1" returns "", while a non-empty API value
		// returns the email id unchanged.
		if (CheckUtils.isEmpty(kakaoWebLoginAPI)) {
			return "";
		} else {
			return kakaoEmailId;
		}
	}

	/**
	 * 이전 카카오 계정인지 여부를 반환한다.
	 */
	public boolean isPrevKakaoAccount() {
		return prevKakaoAccount;
	}

	public void setPrevKakaoAccount(boolean prevKakaoAccount) {
		this.prevKakaoAccount = prevKakaoAccount;
	}

	/**
	 * 카카오 계정 연동 여부를 반환한다.
	 */
	public boolean isKakaoAccountLinked() {
		return kakaoAccountLinked;
	}

	public void setKakaoAccountLinked(boolean kakaoAccountLinked) {
		this.kakaoAccountLinked = kakaoAccountLinked;
	}

	/**
	 * 카카오 웹 로그인 API 주소를 가져온다.
	 */
	public String getKakaoWebLoginAPI() {
		return kakaoWebLoginAPI;
	}

	public void setKakaoWebLoginAPI(String kakaoWebLoginAPI) {
		this.kakaoWebLoginAPI = kakaoWebLoginAPI;
	}
	
	/**
	 * 서버에서 응답으로 내려온 공지 데이터를 설정한다.
	 * 
	 */
	public void setLoginNotice(LoginNotice loginNotice) {
		this.loginNotice = loginNotice;
	}
	
	/**
	 * 서버에서 응답으로 내려온 공지 데이터를 반환한다.
	 * 
	 * @return 공지 데이터
	 */
	public LoginNotice getLoginNotice() {
		return loginNotice;
	}

	public long getTermOfLoginValidity() {
		return termOfLoginValidity;
	}

	public void setTermOfLoginValidity(long termOfLoginValidity) {
		this.termOfLoginValidity = termOfLoginValidity;
	}
}
