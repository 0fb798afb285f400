package net.daum.mf.login;

import android.os.Parcel;
import android.os.Parcelable;

import net.daum.mf.login.impl.notice.LoginNotice;

/**
 * 로그인 상태 데이터
 *
 */
public class LoginStatus implements Parcelable {
    private boolean loggedIn;
    private String redirectUrl;
    private LoginAccount loginAccount;
    private LoginNotice loginNotice;
    
    /**
     * Copies references, so both statuses share one LoginAccount. loginNotice is not copied, and a
     * null argument throws NullPointerException.
     */
    public LoginStatus(LoginStatus loginStatus) {
        // 전달된 로그인 상태를 복사
        setLoginAccount(loginStatus.getLoginAccount());
        setLoggedIn(loginStatus.isLoggedIn());
        setRedirectUrl(loginStatus.getRedirectUrl());
    }
    
    /**
     * loggedIn starts false and redirectUrl starts null.
     */
    public LoginStatus(LoginAccount loginAccount) {
    	this.loginAccount = loginAccount;
    }
    
    public LoginStatus(Parcel in){
    	// Reads must follow writeToParcel order: account, then loggedIn as text, then redirectUrl.
    	// loginNotice is not parcelled and is null after unmarshalling.
    	loginAccount = in.readParcelable(LoginAccount.class.getClassLoader());
    	// Boolean.valueOf turns a null or unexpected string into false.
    	loggedIn = Boolean.valueOf(in.readString());
    	redirectUrl = in.readString();
    }
    
    /**
     * The account is a blank NORMAL-type object, not null, so the delegating getters do not throw;
     * loggedIn is false.
     */
    public static LoginStatus getEmptyLoginStatus() {
		return new LoginStatus(new LoginAccount());
	}
    
    /**
     * 간편로그인 여부
     * @return if, 간편로그인일때 true
     */
	public boolean isAutoLogin() {
		// Delegates to loginAccount; throws NullPointerException if the account was set to null.
		return loginAccount.isAutoLogin();
	}
	
	/**
	 * 내부 간편로그인 타입 계정
	 * @return the boolean
	 */
	public boolean isSimpleAccount(){
		return loginAccount.isSimpleAccount();
	}
	
	/**
	 * 카카오 계정 여부
	 * 
	 * @return the boolean
	 */
	public boolean isKakaoAcount(){
		return loginAccount.isKakaoAccount();
	}
	
	/**
	 * 로그인 여부
	 * @return
	 */
	public boolean isLoggedIn() {
		return loggedIn;
	}

	public void setLoggedIn(boolean loggedIn) {
		this.loggedIn = loggedIn;
	}
	
	/**
	 * 간편로그인 계정 반환
	 * @return 간편로그인 계정
	 */
	public String getLoginId() {
		return loginAccount.getLoginId();
	}
	
	/**
	 * 다음 아이디 반환
	 * @return 다음 아이디
	 */
	public String getAssociatedDaumId() {
		return loginAccount.getAssociatedDaumId();
	}
	
	/**
	 * 카카오 로그인 이메일
	 * @return 카카오 로그인 메일 아이디값
	 */
	public String getKakaoEmailId() {
		return loginAccount.getKakaoEmailId();
	}

	/**
	 * 리다이랙트 URL 가져옴
	 * @return redirectUrl
	 */
	public String getRedirectUrl() {
		return redirectUrl;
	}

	/**
	 * 리다이랙 URL 설정
	 * @param redirectUrl String url
	 */
	public void setRedirectUrl(String redirectUrl) {
		this.redirectUrl = redirectUrl;
	}
	
	public LoginAccount getLoginAccount() {
		return loginAccount;
	}

	public void setLoginAccount(LoginAccount loginAccount) {
		this.loginAccount = loginAccount;
	}
	
	/**
	 * 카카오 계정 연동 여부.<br>
	 */
	public boolean isKakaoAccountLinked() {
		return loginAccount.isKakaoAccountLinked();
	}
	
	/**
	 * 카카오 계정 사용 가능 여부.<br>
	 */
	public boolean isKakaoAvailable(){
		return loginAccount.isKakaoAvailable();
	}
	
	
    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<LoginStatus> CREATOR
            = new Parcelable.Creator<LoginStatus>() {
        public LoginStatus createFromParcel(Parcel in) {
            return new LoginStatus(in);
        }
        
        public LoginStatus[] newArray(int size) {
            return new LoginStatus[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor.
        dest.writeParcelable(loginAccount, flags);
        dest.writeString(Boolean.toString(loggedIn));
        dest.writeString(redirectUrl);
    }

	public void setLoginNotice(LoginNotice loginNotice) {
		this.loginNotice = loginNotice;
		
	}
	
	public LoginNotice getLoginNotice(){
		return loginNotice;
	}
	
}
