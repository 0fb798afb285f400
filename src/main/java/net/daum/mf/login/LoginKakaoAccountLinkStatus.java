/*
 * Immutable pair of a Kakao email and the Daum id linked to it, fixed by the constructor and
 * passed to LoginKakaoAccountLinkListener link and unlink callbacks.
 */
package net.daum.mf.login;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * 카카오 이메일과 연동된 다음 아이디를 가리키는 데이터 이다.<br>
 * 
 */

public class LoginKakaoAccountLinkStatus {

	private final String kakaoEmail;
	private final String daumId;

	public LoginKakaoAccountLinkStatus(@NonNull String kakaoEmail, @NonNull String daumId) {
		this.kakaoEmail = kakaoEmail;
		this.daumId = daumId;
	}

	@Nullable
	public String getDaumId() {
		return daumId;
	}

	@Nullable
	public String getKakaoEmail() {
		return kakaoEmail;
	}
}
