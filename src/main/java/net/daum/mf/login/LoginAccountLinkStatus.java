/*
 * Parcelable holder for a login id, its associated Daum id and a token, so they can be passed
 * through Android intents or bundles. It can be built empty, from the three values, or from a
 * Parcel.
 */
package net.daum.mf.login;

import android.os.Parcel;
import android.os.Parcelable;

public class LoginAccountLinkStatus implements Parcelable {

	private String loginId;
	public String associatedDaumId;
	private String token;

	public LoginAccountLinkStatus() {}
	
	/**
	 * The ssoToken argument is stored as token.
	 */
	public LoginAccountLinkStatus(String loginId, String associatedDaumId, String ssoToken) {
		this.loginId = loginId;
		this.associatedDaumId = associatedDaumId;
		this.token = ssoToken;
	}

	/**
	 * Fields are read in the same order writeToParcel writes them: loginId, associatedDaumId,
	 * token. Changing one order without the other shifts values between fields.
	 */
	public LoginAccountLinkStatus(Parcel in) {
		loginId                         = in.readString();
		associatedDaumId                = in.readString();
		token                           = in.readString();
	}

	
	public String getLoginId() {
		return loginId;
	}

	public void setLoginId(String loginId) {
		this.loginId = loginId;
	}

	public String getAssociatedDaumId() {
		return associatedDaumId;
	}

	public void setAssociatedDaumId(String associatedDaumId) {
		this.associatedDaumId = associatedDaumId;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	/**
	 * Android uses this creator to rebuild instances from a Parcel through the Parcel constructor.
	 */
	public static final Parcelable.Creator<LoginAccountLinkStatus> CREATOR = new Parcelable.Creator<LoginAccountLinkStatus>() {
		public LoginAccountLinkStatus createFromParcel(Parcel in) {
			return new LoginAccountLinkStatus(in);
		}

		public LoginAccountLinkStatus[] newArray(int size) {
			return new LoginAccountLinkStatus[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(loginId);
		dest.writeString(associatedDaumId);
		dest.writeString(token);
	}

}
