package net.daum.mf.login;

/**
 * 로그인 또는 로그아웃을 진행하는 콜백이다.
 * 
 */
public interface LoginListener {

	/**
	 * These are separate from the LOGIN_ERROR_CODE_* values below. Those run 0 to 18, with 0 for
	 * success and 99 for unknown.
	 */
	public static final int LOGIN_RESULT = 9029;
	public static final int KAKAO_ACCOUNT_LINK_RESULT = 9030;

	/**
	 * 로그인 성공 결과를 전달한다.<br>
	 * 
	 * @param loginStatus
	 *            로그인 상태가 들어있다
	 */
	public void onLoginSuccess(LoginStatus loginStatus);

	/***
	 * 로그인 실패 결과를 전달한다.<br>
	 * 에러코드 값 기준으로 분기한다. e.g. LoginListener.LOGIN_ERROR_CODE_DORMANCY로 판단
	 * 
	 * @param errorCode
	 *            에러코드
	 * @param errorMsg
	 *            에러메세지
	 */
	public void onLoginFail(int errorCode, String errorMsg);

	/**
	 * 로그아웃시 발생되는 callback.<br>
	 * 
	 * @param loginStatus
	 *            로그아웃 계정 정보
	 */
	public void onLogoutSuccess(LoginStatus loginStatus);

	/**
	 * 로그아웃 시작시 발생되는 callback.<br>
	 * 
	 * @param loginStatus 로그인 상태
	 */
	@Deprecated
	public void onLogoutStart(LoginStatus loginStatus);

	/**
	 * 로그아웃 실패 결과를 전달한다.<br>
	 * 
	 * @param errorCode : 에러코드
	 * @param msg : 에러메세지
	 */
	public void onLogoutFail(int errorCode, String msg);

	/**
	 * 현재 LoginStatus를 전달하여 현재 로그인상태를 업데이트 하는 용도로 사용<br>
	 * 
	 * @param loginStatus 현재 로그인 상태
	 */
	public void onLoginStatus(LoginStatus loginStatus);

	/**
	 * 응답값이 정상일 경우
	 */
	public static final int LOGIN_ERROR_CODE_OK = 0;

	/**
	 * 이미 로그인 혹은 로그아웃 중
	 */
	public static final int LOGIN_ERROR_CODE_IN_PROGRESS = 1;

	/**
	 * 서비스 장애
	 */
	public static final int LOGIN_ERROR_CODE_FAILED = 2;

	/**
	 * 아이디 비번 미일치
	 */
	public static final int LOGIN_ERROR_CODE_INCORRECT_ACCOUNT = 3;

	/**
	 * 계정이 블락됨. 연속 실패 시.
	 */
	public static final int LOGIN_ERROR_CODE_BLOCKED = 4;

	/**
	 * 네트워크 에러
	 */
	public static final int LOGIN_ERROR_CODE_NETWORK_ERROR = 5;

	/**
	 * SSL 에러
	 */
	public static final int LOGIN_ERROR_CODE_SSL_ERROR = 6;

	/**
	 * 계정이 차단됨.
	 */
	public static final int LOGIN_ERROR_CODE_LOGIN_RESTRICT = 7;

	/**
	 * 서버 장애
	 */
	public static final int LOGIN_ERROR_CODE_SERVER_ERROR = 8;

	/**
	 * 계정데이터의 daumId값이 없음.
	 */
	public static final int LOGIN_ERROR_CODE_EMPTY_DAUMID = 9;

	/**
	 * 계정데이터의 token값이 없음.
	 */
	public static final int LOGIN_ERROR_CODE_EMPTY_TOKEN = 10;

	/**
	 * SharedPrefs에 token값 없음
	 */
	public static final int LOGIN_ERROR_CODE_EMPTY_TOKEN_FROM_SHARED_PREFS = 11;

	/**
	 * AccountManager에 token값 없음
	 */
	public static final int LOGIN_ERROR_CODE_EMPTY_TOKEN_FROM_ACCOUNT_MANAGER = 12;

	/**
	 * 알수없는계정으로 token값 없음
	 */
	public static final int LOGIN_ERROR_CODE_EMPTY_TOKEN_BY_UNKNOWN_ACCOUNT = 13;

	/**
	 * SharedPrefs Token값 복호화 실패
	 */
	public static final int LOGIN_ERROR_CODE_DECODE_TOKEN_FROM_SHARED_PREFS = 14;

	/**
	 * AccountManager Token값 복호화 실패
	 */
	public static final int LOGIN_ERROR_CODE_DECODE_TOKEN_FROM_ACCOUNT_MANAGER = 15;

	/**
	 * 로그인 서비스 연결 실패
	 */
	public static final int LOGIN_ERROR_CODE_LOGIN_SERVICE_CONNECTION = 16;

	/**
	 * 카카오계정 없음
	 */
	public static final int LOGIN_ERROR_CODE_KAKAO_ACCOUNT_MISSING = 17;

	/**
	 * 휴면계정
	 */
	public static final int LOGIN_ERROR_CODE_DORMANCY = 18;

	/**
	 * UNKNOWN : 알수없는 에러.
	 */
	public static final int LOGIN_ERROR_CODE_UNKNOWN = 99;

	/**
	 * Shown to users as is. The SERVER_ERROR and NETWORK_ERROR messages hold identical text, so
	 * branch on the error code, not on the message.
	 */
	public static final String LOGIN_ERROR_MSG_INCORRECT_ACCOUNT_AUTOLOGIN = "로그아웃되었습니다. 아이디와 비밀번호를 다시 한번 입력해 주세요.";
	public static final String LOGIN_ERROR_MSG_INCORRECT_ACCOUNT = "아이디 또는 비밀번호를 잘못 입력하셨습니다. 다시 입력해 주세요.";
	public static final String LOGIN_ERROR_MSG_INCORRECT_ID = "입력한 아이디가 존재하지 않습니다. 아이디를 다시 한번 입력해 주세요.";
	public static final String LOGIN_ERROR_MSG_INCORRECT_PWD = "입력한 아이디와 비밀번호가 일치하지 않습니다. 아이디 혹은 비밀번호를 다시 한번 입력해 주세요.";
	public static final String LOGIN_ERROR_MSG_BLOCKED = "로그인이 여러번 실패하여, 로그인을 임시 차단합니다.";
	public static final String LOGIN_ERROR_MSG_LOGIN_RESTRICT = "아이디가 보안조치 되었습니다. 웹에서 로그인 해주세요.";
	public static final String LOGIN_ERROR_MSG_SERVER_ERROR = "네트워크 연결이 불안정합니다. 잠시 후 다시 시도해 주세요.";
	public static final String LOGIN_ERROR_MSG_TEMPORARY_ERROR = "일시적인 오류입니다. 잠시 후 다시 시도해 주세요.";
	public static final String LOGIN_ERROR_MSG_UNKNOWN = "알 수 없는 오류가 발생하여, 작업이 중단되었습니다. 잠시 후 다시 시도해 주세요.";
	public static final String LOGIN_ERROR_MSG_FAILED = "서비스 접속이 원활하지 않습니다. 잠시 후 다시 시도해 주세요. ";
	/**
	 * Error code 1 has separate login and logout messages; pick one by the operation that was
	 * attempted.
	 */
	public static final String LOGIN_ERROR_MSG_IN_PROGRESS_LOGIN = "이미 로그인 시도 중입니다.";
	public static final String LOGIN_ERROR_MSG_IN_PROGRESS_LOGOUT = "이미 로그아웃 시도 중입니다.";
	public static final String LOGIN_ERROR_MSG_NETWORK_ERROR = "네트워크 연결이 불안정합니다. 잠시 후 다시 시도해 주세요.";
	public static final String LOGIN_ERROR_MSG_SSL_ERROR = "네트워크 연결 오류입니다. 잠시 후 다시 시도해 주세요.";
	public static final String LOGIN_ERROR_MSG_INCORRECT_TOKEN = "로그아웃되었습니다. 비밀번호를 다시 한번 입력해 주세요.";

	/**
	 * LoginStatus를 담는 extra 키
	 */
	public static final String EXTRA_LOGIN_STATUS = "extra.login.status";
}
