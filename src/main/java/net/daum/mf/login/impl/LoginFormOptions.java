/*
 * Holds login form display options, a flag for the title's left button and a description text, and
 * parcels them so they can travel inside an intent. Only the byte flag and the description are
 * written and read, in that order, so the activity class keeps its LoginActivity default after
 * unparcelling.
 */
package net.daum.mf.login.impl;

import android.os.Parcel;
import android.os.Parcelable;

import net.daum.mf.login.ui.LoginActivity;

@Deprecated
public class LoginFormOptions implements Parcelable {

	private Class<?> loginActivityClass = LoginActivity.class;

	/**
	 * Zero means hidden and any nonzero byte means visible; the setter stores only 0 or 1.
	 */
	private byte leftButtonOnTitleVisible = 0;
	private String loginDescription = "";

	public LoginFormOptions() {
	}

	/**
	 * Reads in the same order that writeToParcel writes, byte first and then string; changing one
	 * side requires changing the other.
	 */
	public LoginFormOptions(Parcel in) {
		leftButtonOnTitleVisible = in.readByte();
		loginDescription = in.readString();
	}

	public boolean isVisibleLeftButtonOnTitle() {
		return leftButtonOnTitleVisible != 0;
	}

	public void setVisibleLeftButtonOnTitle(boolean visible) {
		if (!visible)
			leftButtonOnTitleVisible = 0;
		else
			leftButtonOnTitleVisible = 1;
	}

	public String getLoginDescription() {
		return loginDescription;
	}

	public void setLoginDescription(String loginDescription) {
		this.loginDescription = loginDescription;
	}

	public Class<?> getLoginActivityClass() {
		return loginActivityClass;
	}

	public void setLoginActivityClass(Class<?> loginActivityClass) {
		this.loginActivityClass = loginActivityClass;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order must match the Parcel constructor.
		dest.writeByte(leftButtonOnTitleVisible);
		dest.writeString(loginDescription);
	}

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public LoginFormOptions createFromParcel(Parcel in) {
			return new LoginFormOptions(in);
		}

		public LoginFormOptions[] newArray(int size) {
			return new LoginFormOptions[size];
		}
	};
}
