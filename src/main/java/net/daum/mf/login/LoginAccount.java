package net.daum.mf.login;

import android.os.Parcel;
import android.os.Parcelable;

import net.daum.mf.login.util.CheckUtils;

/**
 * daum 또는 kakao 계정 데이터
 *
 */
public class LoginAccount implements android.os.Parcelable {
	// 로그인 계정의 타입 정의
	public static final int LOGIN_ACCOUNT_TYPE_UNKNOWN = -1; //잘못된 계정 타입
	public static final int LOGIN_ACCOUNT_TYPE_NORMAL = 0; //Daum 계정
	public static final int LOGIN_ACCOUNT_TYPE_AUTO = 1; //간편로그인 계정
	public static final int LOGIN_ACCOUNT_TYPE_SIMPLE = 2; //간편로그인 계정
	/**
	 * These values travel as plain ints through Parcel. isAutoLogin treats AUTO, SIMPLE and KAKAO
	 * all as auto login.
	 */
	public static final int LOGIN_ACCOUNT_TYPE_KAKAO = 3; //카카오계정

	/**
	 * 계정 타입.<br>
	 * 일반 로그인시 {@link #LOGIN_ACCOUNT_TYPE_NORMAL}, 간편 로그인 시 {@link #LOGIN_ACCOUNT_TYPE_AUTO}, 카카오 계정 {@link #LOGIN_ACCOUNT_TYPE_KAKAO}
	 */
	private int accountType;

	/**
	 * 간편로그인 계정 텍스트.
	 */
	private String loginId;

	/**
	 * 다음 아이디
	 */
	private String associatedDaumId;
	/**
	 * 카카오 로그인 이메일
	 */
	private String kakaoEmailId;
	/**
	 * 카카오 계정 연동
	 */
	private String kakaoAccountLinkedText;
	/**
	 * 로그인 계정 생성 날짜
	 */
	private String loginAccountCreationDate;

	/**
	 * 로그인 유효기간
	 */
	private long termOfLoginValidity;

	/**
	 * 계정 타입 반환.<br>
	 * 일반 로그인시 {@link #LOGIN_ACCOUNT_TYPE_NORMAL}, 간편 로그인 시 {@link #LOGIN_ACCOUNT_TYPE_AUTO}, 카카오 계정 {@link #LOGIN_ACCOUNT_TYPE_KAKAO}
	 */
	public int getAccountType() {
		// An account from the no-arg constructor reports 0 (NORMAL), not UNKNOWN, because the
		// field is never set there.
		return accountType;
	}

	/**
	 * set Account Type
	 * @param accountType
	 */
	public void setAccountType(int accountType) {
		this.accountType = accountType;
	}

	/**
	 * 간편로그인 계정 반환<br>
	 * 다른 말로 LoginId 라고도 한다<br>
	 * @return 간편로그인 계정
	 */
	public String getLoginId() {
		return loginId;
	}

	/**
	 * set 간편로그인 계정
	 * @param loginId
	 */
	public void setLoginId(String loginId) {
		this.loginId = loginId;
	}

	/**
	 * 다음 아이디 반환<br>
	 * @return 다음 아이디
	 */
	public String getAssociatedDaumId() {
		return associatedDaumId;
	}

	/**
	 * set 다음 아이디
	 * @param associatedDaumId
	 */
	public void setAssociatedDaumId(String associatedDaumId) {
		this.associatedDaumId = associatedDaumId;
	}

	/**
	 * 카카오 로그인 이메일
	 * @return 카카오 로그인 메일 아이디값
	 */
	public String getKakaoEmailId() {
		return kakaoEmailId;
	}

	/**
	 * 카카오 로그인 이메일<br>
	 * @param kakaoEmailId set 이메일 아이디
	 */
	public void setKakaoEmailId(String kakaoEmailId) {
		this.kakaoEmailId = kakaoEmailId;
	}
	/**
	 * 카카오 계정 연동여부를 반환.<br>
	 * @return 카카오 계정 연동시 true, 아니면 false
	 */
	public boolean isKakaoAccountLinked() {
		// The flag is stored as text. Null or anything other than "true" (any case) reads as
		// false, so a new account counts as unlinked.
		return Boolean.parseBoolean(kakaoAccountLinkedText);
	}

	/**
	 * 카카오 계정 연동여부 설정
	 * @param isKakaoAccountLinked
	 */
	public void setKakaoAccountLinked(boolean isKakaoAccountLinked){
		kakaoAccountLinkedText = String.valueOf(isKakaoAccountLinked);
	}

	/**
	 * 로그인 계정 생성일자 반환.<br>
	 * @return 계정생성일자 generationDate of login account
	 */
	public String getLoginAccountCreationDate() {
		return loginAccountCreationDate;
	}

	/**
	 * set 생성일자
	 * @param loginAccountCreationDate 계정 생성일자
	 */
	public void setLoginAccountCreationDate(String loginAccountCreationDate) {
		this.loginAccountCreationDate = loginAccountCreationDate;
	}

	/**
	 * 로그인 유효기간 반환.<br>
	 * @return 로그인 유효기간
	 */
	public long getTermOfLoginValidity() {
		return termOfLoginValidity;
	}

	/**
	 * set 유효기간
	 * @param termOfLoginValidity 계정 유효기간
	 */
	public void setTermOfLoginValidity(long termOfLoginValidity) {
		this.termOfLoginValidity = termOfLoginValidity;
	}

	/**
	 * 카카오 계정 사용 가능 여부.<br>
	 *
	 * @return 카카오 계정이 연동되어 있고, 카카오계정이거나 카카오 이메일이 있는 경우 true
	 */
	public boolean isKakaoAvailable(){
		if(!isKakaoAccountLinked()){
			return false;
		}
		// A linked KAKAO-type account is available even without an email. Other linked types need
		// a non-empty kakaoEmailId.
		return isKakaoAccount() ? true : CheckUtils.isNotEmpty( kakaoEmailId );
	}

	/**
	 * Instantiates a new login account.
	 */
	public LoginAccount() {

	}

	/**
	 * Instantiates a new login account.
	 * 일반 다음 계정만 사용하는 경우 사용
	 * @param daumId the daum id
	 */
	public LoginAccount(String daumId) {
		// loginId, associatedDaumId 에 값을 동일하게 세팅한다.
		this.loginId = daumId;
		this.associatedDaumId = daumId;
		this.accountType = LoginAccount.LOGIN_ACCOUNT_TYPE_NORMAL;
	}

	/**
	 * Instantiates a new login account.
	 *
	 * @param in
	 *            the in
	 */
	private LoginAccount(Parcel in) {
		// Reads must follow writeToParcel field for field. One mismatch shifts every later value.
		accountType = in.readInt(); //계정 타입
		loginId = in.readString(); // loginid
		associatedDaumId = in.readString(); // daum id
		kakaoEmailId = in.readString(); // kakao id
		kakaoAccountLinkedText = in.readString(); // KakaoAcct 여부
		loginAccountCreationDate = in.readString(); // 생성일자
		termOfLoginValidity = in.readLong(); // 유효기간
	}

	/**
	 * 간편 로그인 유무
	 * @return true if, 간편 로그인시
	 */
	public boolean isAutoLogin() {
		// AUTO, SIMPLE and KAKAO all count; NORMAL and UNKNOWN do not.
		boolean autoLogin = //
			(accountType == LoginAccount.LOGIN_ACCOUNT_TYPE_AUTO //
			|| accountType == LoginAccount.LOGIN_ACCOUNT_TYPE_SIMPLE //
			|| accountType == LoginAccount.LOGIN_ACCOUNT_TYPE_KAKAO);

		return autoLogin;
	}

	/**
	 * 내부 간편로그인 타입 계정
	 * @return the boolean
	 */
	public boolean isSimpleAccount() {
		boolean simple = accountType == LoginAccount.LOGIN_ACCOUNT_TYPE_SIMPLE;

		return simple;
	}

	/**
	 * 카카오 계정 유무
	 *
	 * @return the boolean
	 */
	public boolean isKakaoAccount() {
		boolean kakao = accountType == LoginAccount.LOGIN_ACCOUNT_TYPE_KAKAO;

		return kakao;
	}

	@Override
	public String toString() {
		// isKakaoAccountLinked prints the raw stored text, which may be null, while
		// isKakaoAvailable prints the parsed result.
		StringBuffer sb = new StringBuffer();
		sb.append("loginAccountCreationDate=").append(loginAccountCreationDate);
		sb.append(",loginid=").append(loginId);
		sb.append(",daumid=").append(associatedDaumId);
		sb.append(",type=").append(accountType);
		sb.append("(isKakaoAccount : ").append(isKakaoAccount()).append(")");
		sb.append(",kakaoEmailId=").append(kakaoEmailId);
		sb.append(",isKakaoAccountLinked=").append(kakaoAccountLinkedText);
		sb.append(",termOfLoginValidity =").append(termOfLoginValidity);
		sb.append(",isKakaoAvailable=").append(isKakaoAvailable());

		return sb.toString();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.os.Parcelable#describeContents()
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must stay in step with the Parcel constructor.
		dest.writeInt(accountType); //일반 다음 계정인지, 카카오 계정인지, 간편 계정 인지
		dest.writeString(loginId); // 간편 계정 로그인 아이디
		dest.writeString(associatedDaumId); // 일반 다음 계정 아이디
		dest.writeString(kakaoEmailId); // 카카오 이메일 계정 아이디
		dest.writeString(kakaoAccountLinkedText); // 카카오 계정 연동 여부
		dest.writeString(loginAccountCreationDate); // 로그인 계정 생성 일자
		dest.writeLong(termOfLoginValidity); //로그인 유효기간
	}

	/**
	 * the creator.
	 */
	public static final Parcelable.Creator<LoginAccount> CREATOR = new Parcelable.Creator<LoginAccount>() {
		// Android finds this field by the name CREATOR when unmarshalling, so it must stay public
		// static with that name.
		@Override
		public LoginAccount createFromParcel(Parcel in) {
			return new LoginAccount(in);
		}

		@Override
		public LoginAccount[] newArray(int size) {
			return new LoginAccount[size];
		}
	};

}
