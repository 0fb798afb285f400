package net.daum.mf.login;

/**
 * 카카오 계정 연동 listener<br>
 * 카카오 계정 연동/해제의 성공, 실패 정보를 받는다.<br>
 */

public interface LoginKakaoAccountLinkListener {

	/**
	 * Link and unlink each report success with the resulting status, or failure with no details.
	 */
	void onKakaoLinkSuccess(LoginKakaoAccountLinkStatus loginKakaoAccount);

	void onKakaoLinkFail();

	void onKakaoUnLinkSuccess(LoginKakaoAccountLinkStatus loginAccountLinkStatus);

	void onKakaoUnLinkFail();

}
